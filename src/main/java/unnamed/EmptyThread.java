/*
 * A thread whose constructor ignores its canvas argument and whose run returns at once.
 */
package unnamed;

final class EmptyThread extends Thread {

    EmptyThread(MainCanvas canvas) {
    }

    public final void run() {
    }
}
