package hidden.com.datarobot.common;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParameterLoaderTest {

    /** The example of the notes: y = intercept + slope * d[0]. */
    static class Linear extends BaseEstimator {
        double intercept;
        double slope;

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            // Consumes the id and the multiclass flag at the start of the file, before the two
            // coefficients.
            validatedSerialVersionUID(7L, dis);
            intercept = dis.readDouble();
            slope = dis.readDouble();
        }

        @Override
        public double predict(BaseDataStructure in) {
            return intercept + slope * in.d.get(0);
        }
    }

    @Test
    void opensParametersFromClasspathAndFolder(@TempDir Path root) throws Exception {
        // Opens /dr7/v1/GLM from the test classpath, which holds plain text.
        try (DRDataInputStream dis = ParameterLoader.createResourceLoader("7").getInputStream("v1", "GLM")) {
            assertEquals("from the classpath", new String(dis.readAllBytes()));
        }

        Path file = root.resolve("dr42/linear/GLM");
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            out.writeLong(7L);
            // false means not multiclass, so no class block follows.
            out.writeBoolean(false);
            out.writeDouble(1.5);
            out.writeDouble(2.0);
        }
        Linear model = new Linear();
        ParameterLoader loader = ParameterLoader.createFileSystemLoader("42", root.toString());
        try (DRDataInputStream dis = loader.getInputStream("linear", "GLM")) {
            model.readParameters(dis);
        }
        // 1.5 + 2.0 * 3.0 = 7.5.
        assertEquals(7.5, model.predict(Streams.row(3.0)));

        IOException missing = assertThrows(IOException.class,
                () -> ParameterLoader.createResourceLoader("7", "sub").getInputStream("v1", "GLM"));
        // A sub folder adds one path level, here /dr7/sub/v1/GLM, which does not exist.
        assertTrue(missing.getMessage().contains("/dr7/sub/v1/GLM"), missing.getMessage());
        missing = assertThrows(IOException.class, () -> loader.getInputStream("linear", "RF"));
        assertTrue(missing.getMessage().contains(root.resolve("dr42/linear/RF").toString()));
    }
}
