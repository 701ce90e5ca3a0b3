/*
 * Stand-in for the weex host's description of a component node (its ref, its type and its parent's
 * ref); the real one comes with the host app. Components only pass it on to their base class.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {

    private final String mRef;
    private final String mComponentType;
    private final String mParentRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        this.mRef = ref;
        this.mComponentType = componentType;
        this.mParentRef = parentRef;
    }
}
