/*
 * Serializable holder for a system bar's height and whether that bar exists.
 */
package com.minovik.common.core.utils.widget.popup;

import java.io.Serializable;

public class SystemBarInfo implements Serializable {

    private static final long serialVersionUID = -3755039894869168527L;
    public int mHeight;
    public boolean mIsExist;

}
