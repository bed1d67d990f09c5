/*
 * Locates and opens the stored parameter stream for one model, either as a classpath resource or
 * as a file. The static factories fix the model id, an optional sub-model path and a filesystem
 * root, and an empty root selects the classpath. getInputStream builds the path from these plus a
 * vertex name and a code, then wraps the opened stream in a DRDataInputStream that the caller must
 * close.
 */
package hidden.com.datarobot.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ParameterLoader implements Serializable {
    private final String modelId;
    private final String subModelPath;
    private final String filesystemPath;

    public static ParameterLoader createResourceLoader(String modelId, String subModelPath) {
        return new ParameterLoader(modelId, subModelPath, "");
    }

    public static ParameterLoader createResourceLoader(String modelId) {
        return new ParameterLoader(modelId, null, "");
    }

    public static ParameterLoader createFileSystemLoader(String modelId,
                                                         String subModelPath,
                                                         String filesystemPath) {
        return new ParameterLoader(modelId, subModelPath, filesystemPath);
    }

    public static ParameterLoader createFileSystemLoader(String modelId, String filesystemPath) {
        return new ParameterLoader(modelId, null, filesystemPath);
    }

    private ParameterLoader(String modelId,
                            String subModelPath,
                            String filesystemPath) {
        this.modelId = modelId;
        this.subModelPath = subModelPath;
        this.filesystemPath = filesystemPath;
    }

    /**
     * Only the classpath branch can yield null, for a missing resource; Files.newInputStream
     * throws its own IOException for a missing file. The check below turns the null into an
     * IOException that names the path.
     */
    public DRDataInputStream getInputStream(String vertexName, String code) throws IOException {
        String path = getPath(vertexName, code);

        InputStream stream = filesystemPath.isEmpty()
                ? this.getClass().getResourceAsStream(path)
                : Files.newInputStream(Paths.get(path));

        if (stream == null) {
            throw new IOException(String.format("Failed to open stream. path:%s vertexName:%s code:%s", path, vertexName, code));
        }

        return new DRDataInputStream(stream);
    }

    /**
     * Example: model id 42, vertex v1, code PNIA and no sub-model give "/dr42/v1/PNIA" for a
     * resource loader, whose leading slash makes getResourceAsStream resolve from the classpath
     * root. A root of "/data" with sub-model s gives "/data/dr42/s/v1/PNIA".
     */
    private String getPath(String vertexName, String code) {
        if (subModelPath == null) {
            return filesystemPath + "/dr" + modelId + "/" + vertexName + "/" + code;
        } else {
            return filesystemPath + "/dr" + modelId + "/" + subModelPath + "/" + vertexName + "/" + code;
        }
    }
}
