// Stand-in for ZBar's Java binding net.sourceforge.zbar.Config (native libzbar not available on the JVM).
package net.sourceforge.zbar;

public class Config {
    public static final int ENABLE = 0;
}
