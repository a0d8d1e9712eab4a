/*
 * Holds prefix and namespace string pairs for components and for controls as shared static
 * constants.
 */
package com.renletix.wg;

public class WGConst {
    public static final String ComponentsPrefix = "WG";
    public static final String ComponentsNamespace = "http://www.gizmox.com/webgui";
    public static final String ControlsPrefix = "WC";
    public static final String ControlsNamespace = "wgcontrols";
}
