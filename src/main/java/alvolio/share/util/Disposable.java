package alvolio.share.util;

/**
 * Something that holds resources until it is disposed.
 */
public interface Disposable {

    /**
     * Releases the resources held.
     */
    void dispose();

}
