package pull;

/**
 * A scrolling view inside a {@link PullableLayout}: it says when it sits at its top or bottom edge,
 * where a drag turns into a pull, and lets the layout switch either pull off.
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();

    void setCanPullUp(boolean canPullUp);

    void setCanPullDown(boolean canPullDown);
}
