/*
 * A callback that receives a result as a title, a status and a code.
 */
package unnamed;

public interface ResultListener {
    void onResult(String title, int status, int code);
}
