/*
 * Base for model tasks that load their parameters from a DRDataInputStream and check a stored
 * version number against their own serialVersionUID. A subclass reads that stored long through
 * validatedSerialVersionUID, or through mockValidatedSerialVersionUID to consume it unchecked. A
 * static flag switches checking off for every subclass at once.
 */
package hidden.com.datarobot.common;

import java.io.DataInputStream;
import java.io.InvalidClassException;
import java.io.Serializable;

public abstract class AbstractDRTask implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so isTest and isNotTest affect all tasks in the JVM until switched back.
     */
    private static boolean isTest = false;

    protected AbstractDRTask() {
        // nothing to do
    }

    public abstract void readParameters(DRDataInputStream stream) throws Exception;

    public static void isTest() {
        isTest = true;
    }

    public static void isNotTest() {
        isTest = false;
    }

    protected void validatedSerialVersionUID(long serialVersionUID,
                                             DataInputStream dis) throws Exception {
        // Consumes exactly one long from the stream, so it must be called where the version number
        // sits in the stream.
        validatedSerialVersionUID(serialVersionUID, dis.readLong());
    }

    protected void mockValidatedSerialVersionUID(long serialVersionUID,
                                             DataInputStream dis) throws Exception {
        // To mock the read stream without validation
        dis.readLong();
    }

    protected void validatedSerialVersionUID(long serialVersionUID,
                                             long parameterSerialVersionUID) throws InvalidClassException {
        // While the test flag is set, any stored number is accepted. Otherwise a mismatch throws
        // InvalidClassException naming the concrete class.
        if (isTest) return;
        if (serialVersionUID != parameterSerialVersionUID) {
            throw new InvalidClassException(
                    this.getClass().getName(),
                    "The serialized parameters (" + parameterSerialVersionUID
                            + ") and the class implementation (" + serialVersionUID
                            + ") does not match!");
        }
    }
}
