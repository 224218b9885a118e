/*
 * Declares one constant, SIZE, an int array holding 240 and 320.
 */
package unnamed;

public interface ScreenSize {

    public static final int[] SIZE = {240, 320};
}
