/*
 * Turns a color string from MCML into an Android ARGB int, choosing one of three paths by its
 * first character: '#' codes go to the platform parser, a leading digit or minus sign is read as a
 * decimal int, and anything else is looked up by name in the COLOR table. Failures on the '#' and
 * name paths fall back to opaque black, while a null or empty string yields 0. The enum holds the
 * named table and the static lookup that toColor calls, and the class keeps no state.
 */
package com.quanotra.cell.ui.util;

import android.graphics.Color;

/**
 * Convert color name or rgb settings in the MCML file
 *
 */
public class McColor {
    /**
     * The list of color table
     *
     */
    public enum COLOR {
        /**
         * Each constant's int is an ARGB value whose top byte is 0xff, so every named color is
         * fully opaque, and the trailing comment gives its red, green and blue parts in decimal.
         * Some names share one value, such as aqua and cyan, fuchsia and magenta, and the gray and
         * grey spellings.
         */
        aliceblue(0xfff0f8ff), // (240, 248, 255)
        antiquewhite(0xfffaebd7), // (250, 235, 215)
        aqua(0xff00ffff), // (0, 255, 255)
        aquamarine(0xff7fffd4), // (127, 255, 212)
        azure(0xfff0ffff), // (240, 255, 255)
        beige(0xfff5f5dc), // (245, 245, 220)
        bisque(0xffffe4c4), // (255, 228, 196)
        black(0xff000000), // (0, 0, 0)
        blanchedalmond(0xffffebcd), // (255, 235, 205)
        blue(0xff0000ff), // (0, 0, 255)
        blueviolet(0xff8a2be2), // (138, 43, 226)
        brown(0xffa52a2a), // (165, 42, 42)
        burlywood(0xffdeb887), // (222, 184, 135)
        cadetblue(0xff5f9ea0), // (95,158,160)
        chartreuse(0xff7fff00), // (127, 255, 0)
        chocolate(0xffd2691e), // (210, 105, 30)
        coral(0xffff7f50), // (255, 127, 80)
        cornflowerblue(0xff6495ed), // (100,149,237)
        cornsilk(0xfffff8dc), // (255, 248, 220)
        crimson(0xffdc143c), // (220, 20, 60)
        cyan(0xff00ffff), // (0,255,255)
        darkblue(0xff00008b), // (0,0,139)
        darkcyan(0xff008b8b), // (0,139,139)
        darkgoldenrod(0xffb8860b), // (184,134,11)
        darkgray(0xffa9a9a9), // (169,169,169)
        darkgrey(0xffa9a9a9), // (169,169,169)
        darkgreen(0xff006400), // (0,100,0)
        darkkhaki(0xffbdb76b), // (189,183,107)
        darkmagenta(0xff8b008b), // (139,0,139)
        darkolivegreen(0xff556b2f), // (85,107,47)
        darkorange(0xffff8c00), // (255, 140, 0)
        darkorchid(0xff9932cc), // (153, 50, 204)
        darkred(0xff8b0000), // (139, 0, 0)
        darksalmon(0xffe9967a), // (233, 150, 122)
        darkseagreen(0xff8fbc8f), // (143, 188, 143)
        darkslateblue(0xff483d8b), // (72, 61, 139)
        darkslategray(0xff2f4f4f), // (47, 79, 79)
        darkslategrey(0xff2f4f4f), // (47, 79, 79)
        darkturquoise(0xff00ced1), // (0, 206, 209)
        darkviolet(0xff9400d3), // (148, 0, 211)
        deeppink(0xffff1493), // (255, 20, 147)
        deepskyblue(0xff00bfff), // (0, 191, 255)
        dimgray(0xff696969), // (105, 105, 105)
        dimgrey(0xff696969), // (105, 105, 105)
        dodgerblue(0xff1e90ff), // (30, 144, 255)
        firebrick(0xffb22222), // (178, 34, 34)
        floralwhite(0xfffffaf0), // (255, 250, 240)
        forestgreen(0xff228b22), // (34, 139, 34)
        fuchsia(0xffff00ff), // (255, 0, 255)
        gainsboro(0xffdcdcdc), // (220, 220, 220)
        ghostwhite(0xfff8f8ff), // (248, 248, 255)
        gold(0xffffd700), // (255, 215, 0)
        goldenrod(0xffdaa520), // (218, 165, 32)
        gray(0xff808080), // (128, 128, 128)
        grey(0xff808080), // (128, 128, 128)
        green(0xff008000), // (0, 128, 0)
        greenyellow(0xffadff2f), // (173, 255, 47)
        honeydew(0xfff0fff0), // (240, 255, 240)
        hotpink(0xffff69b4), // (255, 105, 180)
        indianred(0xffcd5c5c), // (205, 92, 92)
        indigo(0xff4b0082), // (75, 0, 130)
        ivory(0xfffffff0), // (255, 255, 240)
        khaki(0xfff0e68c), // (240, 230, 140)
        lavender(0xffe6e6fa), // (230, 230, 250)
        lavenderblush(0xfffff0f5), // (255, 240, 245)
        lawngreen(0xff7cfc00), // (124, 252, 0)
        lemonchiffon(0xfffffacd), // (255, 250, 205)
        lightblue(0xffadd8e6), // (173, 216, 230)
        lightcoral(0xfff08080), // (240, 128, 128)
        lightcyan(0xffe0ffff), // (224, 255, 255)
        lightgoldenrodyellow(0xfffafad2), // (250, 250, 210)
        lightgray(0xffd3d3d3), // (211, 211, 211)
        lightgrey(0xffd3d3d3), // (211, 211, 211)
        lightgreen(0xff90ee90), // (144, 238, 144)
        lightpink(0xffffb6c1), // (255, 182, 193)
        lightsalmon(0xffffa07a), // (255, 160, 122)
        lightseagreen(0xff20b2aa), // (32, 178, 170)
        lightskyblue(0xff87cefa), // (135, 206, 250)
        lightslategray(0xff778899), // (119,136,153)
        lightslategrey(0xff778899), // (119,136,153)
        lightsteelblue(0xffb0c4de), // (176,196,222)
        lightyellow(0xffffffe0), // (255,255,224)
        lime(0xff00ff00), // (0, 255, 0)
        limegreen(0xff32cd32), // (50, 205, 50)
        linen(0xfffaf0e6), // (250, 240, 230)
        magenta(0xffff00ff), // (255, 0, 255)
        maroon(0xff800000), // (128, 0, 0)
        mediumaquamarine(0xff66cdaa), // (102, 205, 170)
        mediumblue(0xff0000cd), // (0, 0, 205)
        mediumorchid(0xffba55d3), // (186, 85, 211)
        mediumpurple(0xff9370db), // (147, 112, 219)
        mediumseagreen(0xff3cb371), // (60, 179, 113)
        mediumslateblue(0xff7b68ee), // (123, 104, 238)
        mediumspringgreen(0xff00fa9a), // (0, 250, 154)
        mediumturquoise(0xff48d1cc), // (72, 209, 204)
        mediumvioletred(0xffc71585), // (199, 21, 133)
        midnightblue(0xff191970), // (25, 25, 112)
        mintcream(0xfff5fffa), // (245, 255, 250)
        mistyrose(0xffffe4e1), // (255, 228, 225)
        moccasin(0xffffe4b5), // (255, 228, 181)
        navajowhite(0xffffdead), // (255, 222, 173)
        navy(0xff000080), // (0, 0, 128)
        oldlace(0xfffdf5e6), // (253, 245, 230)
        olive(0xff808000), // (128, 128, 0)
        olivedrab(0xff6b8e23), // (107, 142, 35)
        orange(0xffffa500), // (255, 165, 0)
        orangered(0xffff4500), // (255, 69, 0)
        orchid(0xffda70d6), // (218, 112, 214)
        palegoldenrod(0xffeee8aa), // (238, 232, 170)
        palegreen(0xff98fb98), // (152, 251, 152)
        paleturquoise(0xffafeeee), // (175, 238, 238)
        palevioletred(0xffdb7093), // (219, 112, 147)
        papayawhip(0xffffefd5), // (255, 239, 213)
        peachpuff(0xffffdab9), // (255, 218, 185)
        peru(0xffcd853f), // (205, 133, 63)
        pink(0xffffc0cb), // (255, 192, 203)
        plum(0xffdda0dd), // (221, 160, 221)
        powderblue(0xffb0e0e6), // (176, 224, 230)
        purple(0xff800080), // (128, 0, 128)
        red(0xffff0000), // (255, 0, 0)
        rosybrown(0xffbc8f8f), // (188, 143, 143)
        royalblue(0xff4169e1), // (65, 105, 225)
        saddlebrown(0xff8b4513), // (139, 69, 19)
        salmon(0xfffa8072), // (250, 128, 114)
        sandybrown(0xfff4a460), // (244, 164, 96)
        seagreen(0xff2e8b57), // (46, 139, 87)
        seashell(0xfffff5ee), // (255, 245, 238)
        sienna(0xffa0522d), // (160, 82, 45)
        silver(0xffc0c0c0), // (192, 192, 192)
        skyblue(0xff87ceeb), // (135, 206, 235)
        slateblue(0xff6a5acd), // (106, 90, 205)
        slategray(0xff708090), // (112, 128, 144)
        slategrey(0xff708090), // (112, 128, 144)
        snow(0xfffffafa), // (255, 250, 250)
        springgreen(0xff00ff7f), // (0, 255, 127)
        steelblue(0xff4682b4), // (70, 130, 180)
        tan(0xffd2b48c), // (210, 180, 140)
        teal(0xff008080), // (0, 128, 128)
        thistle(0xffd8bfd8), // (216, 191, 216)
        tomato(0xffff6347), // (255, 99, 71)
        turquoise(0xff40e0d0), // (64, 224, 208)
        violet(0xffee82ee), // (238, 130, 238)
        wheat(0xfff5deb3), // (245, 222, 179)
        white(0xffffffff), // (255, 255, 255)
        whitesmoke(0xfff5f5f5), // (245, 245, 245)
        yellow(0xffffff00), // (255, 255, 0)
        yellowgreen(0xff9acd32);  // (154, 205, 50)

        /**
         * Packed ARGB value returned by both getColor methods.
         */
        private int color;

        private COLOR(int color) {
            this.color = color;
        }

        /**
         * Looks up a name ignoring case, so "Red" and "RED" both become red and give 0xffff0000. A
         * name with no constant, such as "reddish", makes valueOf throw IllegalArgumentException,
         * and the method returns black instead, so a caller cannot tell an unknown name from black
         * itself. The argument must not be null, because toLowerCase is called on it.
         */
        public static int getColor(String color) {
            try {
                return valueOf(color.toLowerCase()).color;
            } catch (IllegalArgumentException e) {
                return black.color;
            }
        }

        /**
         * Instance form of the lookup, returning this constant's ARGB value directly with no case
         * folding or fallback.
         */
        public int getColor() {
            return color;
        }
    }

    /**
     * Convert color string to integer.
     * <p>The color string can be rgb, such as #ff0000 or predefined color table. See <i>COLOR</i>
     *
     * @param color the color string
     * @return color string in the integer format.
     */
    public static int toColor(String color) {
        // Null or empty input returns 0, which as ARGB is fully transparent black, unlike the
        // opaque black returned for an unknown name or a bad code.
        if (color == null || color.isEmpty()) {
            return 0;
        } else {
            // Codes such as "#ff0000" or "#80ff0000" are handled by Color.parseColor.
            if (color.charAt(0) == '#') {
                return toColorFromCode(color);
            } else {
                // A leading minus is accepted because opaque colors are negative as signed ints,
                // so "-16777216" parses to 0xff000000, opaque black. A positive number keeps its
                // own top byte, so "255" gives 0x000000ff, blue with alpha 0. A malformed number
                // such as "12x" makes parseInt throw NumberFormatException, which this method does
                // not catch.
                if (Character.isDigit(color.charAt(0)) || color.charAt(0) == '-')
                    return Integer.parseInt(color);
                else
                    return COLOR.getColor(color);
            }
        }
    }

    /**
     * Color.parseColor accepts #RRGGBB, which it treats as opaque, and #AARRGGBB. Any other length
     * or a non-hex digit throws IllegalArgumentException, which is mapped here to opaque black.
     */
    private static int toColorFromCode(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
