/*
 * Cancels a login controller only if nothing changed since this task was made. The controller must
 * still be open, its token must be the captured one, and the flow's generation and sequence must
 * equal the captured values. Any navigation, reset or retry in between turns the run into a no-op.
 */
package app.login;

public final class CancelIfCurrentTask implements Runnable {
  public final LoginController owner;
  public final long expectedToken;
  public final long expectedGeneration;
  public final long expectedSequence;

  public CancelIfCurrentTask(
      LoginController owner, long token, long generation, long sequence) {
    this.owner = owner;
    this.expectedToken = token;
    this.expectedGeneration = generation;
    this.expectedSequence = sequence;
  }

  @Override
  public final void run() {
    final LoginController controller = owner;
    if (controller.closed || controller.token != expectedToken) return;
    LoginFlow flow = controller.flow;
    if (expectedGeneration != flow.generation || expectedSequence != flow.sequence) return;
    controller.cancel();
  }
}
