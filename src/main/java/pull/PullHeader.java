package pull;

/**
 * A view that shows the state of a {@link PullableLayout}: one of the PullableLayout state
 * constants (INIT, RELEASE_TO_REFRESH, REFRESHING, RELEASE_TO_LOAD, LOADING, DONE, FAIL).
 */
public interface PullHeader {

    void setState(int state);
}
