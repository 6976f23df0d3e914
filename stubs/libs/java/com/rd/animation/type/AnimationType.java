// Stand-in for PageIndicatorView's animation kinds: the stand-in view keeps the kind it is given
// but does not animate; the selection moves at once.
package com.rd.animation.type;

public enum AnimationType {
    /**
     * Only DROP here; the library has more kinds.
     */
    DROP
}
