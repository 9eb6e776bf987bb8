import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A sprite sheet (placeholder frames: plain rectangles in the palette colour) that also draws text
// with the device font. Text may carry inline style codes: '\\' + digit switches the palette.
final class MediaHost {
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int rangeStart = -1, rangeEnd = -1; // substring drawn by drawLine (-1 = whole string)
    private static int measuredHeight;

    short[] frames;          // 5 shorts per frame: w, h, ox, oy, style (0 filled, 1 outlined)
    short[][] anims;         // per animation: (frame, ms) pairs
    private int[] palettes;  // 0xRRGGBB per palette
    private byte[] data;     // kept by load() for buildPalette(), dropped by finishLoad()
    private int paletteOffset;
    private short[] charMap; // glyph index -> char code
    public int style, savedStyle, padding, lineSpacing, frameOffset;
    public int glyphHeight = font.getHeight();

    // Sprite sheet entry: u16 frameCount; frameCount x (s16 w, s16 h, s16 ox, s16 oy, u8 style);
    // u8 paletteCount; paletteCount x u32 0xRRGGBB; u16 animCount; animCount x (u8 len; len x (u16 frame, u16 ms)).
    void load(byte[] d, int p) {
        frames = new short[u16(d, p) * 5];
        p += 2;
        // Each frame record is 9 bytes: four 16-bit fields and the style byte.
        for (int i = 0; i < frames.length; i += 5, p += 9) {
            // Casting to short restores the sign of the s16 fields.
            for (int k = 0; k < 4; k++) frames[i + k] = (short) u16(d, p + 2 * k);
            frames[i + 4] = (short) (d[p + 8] & 255);
        }
        palettes = new int[d[p++] & 255];
        data = d;
        paletteOffset = p;
        // The u32 is read as two u16 halves.
        for (int i = 0; i < palettes.length; i++, p += 4) palettes[i] = u16(d, p) << 16 | u16(d, p + 2);
        anims = new short[u16(d, p)][];
        p += 2;
        for (int i = 0; i < anims.length; i++) {
            // len counts pairs, so the array holds 2 * len shorts.
            short[] a = anims[i] = new short[(d[p++] & 255) * 2];
            for (int k = 0; k < a.length; k++, p += 2) a[k] = (short) u16(d, p);
        }
    }

    private static int u16(byte[] d, int p) {
        return (d[p] & 255) << 8 | d[p + 1] & 255;
    }

    // Palette pal := the sheet's palette pal+src as loaded, with colour from replaced by to (from = -1: none).
    void buildPalette(int pal, int src, int from, int to) {
        if (data == null || pal >= palettes.length) return;
        // Reads from the retained bytes, so this works only between load and finishLoad; later it
        // returns without change. src wraps modulo the palette count.
        int p = paletteOffset + (pal + src) % palettes.length * 4, c = u16(data, p) << 16 | u16(data, p + 2);
        palettes[pal] = c == from ? to : c;
    }

    void finishLoad() {
        data = null;
    }

    void release() {
        data = null;
        frames = null;
        anims = null;
        palettes = null;
    }

    // "/2" entry 0: the char code of each font glyph, in glyph order.
    void setCharMap(short[] map) {
        charMap = map;
    }

    void setPalette(int p) {
        style = p;
    }

    private int colour() {
        // The style is masked non-negative and wraps over the palettes. With no palettes the
        // colour is white.
        return palettes == null || palettes.length == 0 ? 0xFFFFFF : palettes[(style & 0x7fffffff) % palettes.length];
    }

    int getHeight(int f) {
        return frames == null || f < 0 || f * 5 >= frames.length ? 0 : frames[f * 5 + 1];
    }

    int getCharWidth(int glyph) {
        // Glyphs outside charMap are taken as char codes themselves.
        return font.charWidth((char) (charMap != null && glyph < charMap.length ? charMap[glyph] : glyph)) + padding;
    }

    static int getLineHeight() {
        return font.getHeight();
    }

    // Frame f (+frameOffset) is the rectangle (x+ox, y+oy, w, h); flag 2 flips it vertically around y.
    void drawFrame(Graphics g, int f, int x, int y, int flags) {
        f += frameOffset;
        if (frames == null || f < 0 || f * 5 >= frames.length) return;
        // The flip mirrors the rect across y: oy = -10 and h = 10 turn rows y-10..y into y..y+10.
        int i = f * 5, w = frames[i], h = frames[i + 1], dy = (flags & 2) != 0 ? -frames[i + 3] - h : frames[i + 3];
        g.setColor(colour());
        // Outlines use w-1 and h-1 so drawRect covers exactly w by h pixels, like the fill.
        if (frames[i + 4] == 0) g.fillRect(x + frames[i + 2], y + dy, w, h);
        else g.drawRect(x + frames[i + 2], y + dy, w - 1, h - 1);
    }

    // The last two arguments shift the frame by (dx, dy).
    void drawFrameFlags(Graphics g, int f, int x, int y, int flags, int dx, int dy) {
        drawFrame(g, f, x + dx, y + dy, flags);
    }

    private static boolean isCode(String s, int i, int end) {
        return s.charAt(i) == '\\' && i + 1 < end && Character.isDigit(s.charAt(i + 1));
    }

    // Width in px of s[a,b), style codes excluded.
    private int width(String s, int a, int b) {
        int w = 0;
        for (int i = a; i < b; i++) {
            if (isCode(s, i, b)) i++;
            else w += font.charWidth(s.charAt(i)) + padding;
        }
        return w;
    }

    // Measures s ('\n' separates lines), remembers its height for lastMeasuredSize(), returns its width.
    int measureText(String s) {
        // 0x7fff, the largest short, means no wrapping.
        short[] l = layoutText(s, 0x7fff);
        int w = 0;
        for (int i = 0; i < l[0]; i++) w = Math.max(w, l[2 * i + 2]);
        // Spacing counts only between lines: 3 lines of 12 px with spacing 2 give 40.
        measuredHeight = l[0] * (getLineHeight() + lineSpacing) - lineSpacing;
        return w;
    }

    static int lastMeasuredSize() {
        return measuredHeight;
    }

    // Layout: [0] = line count; line i: [2i+1] = end index (exclusive), [2i+2] = width in px.
    // Line i starts at [2i-1] (0 for i = 0), skipping one '\n'. Lines break on '\n', after a space or inside
    // a word longer than maxW. A trailing '\n' adds no empty line.
    short[] layoutText(String s, int maxW) {
        int n = s.length(), lines = 0, start = 0;
        // Sized for at most n+1 lines, the worst case when every character ends a line.
        short[] b = new short[2 * n + 3];
        while (true) {
            int i = start, w = 0, brk = -1, brkW = 0, end = -1;
            for (; i < n && s.charAt(i) != '\n'; i++) {
                char c = s.charAt(i);
                if (isCode(s, i, n)) {
                    i++;
                    continue;
                }
                int cw = font.charWidth(c) + padding;
                if (c == ' ') {
                    brk = i + 1;
                    brkW = w;
                }
                // The i > start test puts at least one character on each line, so a character
                // wider than maxW cannot loop forever.
                if (w + cw > maxW && i > start) {
                    // Breaks after the last space when there is one. The space stays on the
                    // earlier line, but brkW leaves it out of the width.
                    end = brk > start ? brk : i;
                    w = brk > start ? brkW : w;
                    break;
                }
                w += cw;
            }
            if (end < 0) end = i;
            b[2 * lines + 1] = (short) end;
            b[2 * lines + 2] = (short) w;
            lines++;
            // Skips one '\n'. Because start >= n ends the loop, a trailing '\n' adds no line, and
            // an empty string gives one line of width 0.
            start = end < n && s.charAt(end) == '\n' ? end + 1 : end;
            if (start >= n) break;
        }
        b[0] = (short) lines;
        short[] r = new short[2 * lines + 1];
        System.arraycopy(b, 0, r, 0, r.length);
        return r;
    }

    // Wraps s to maxW px: the lines of layoutText joined with '\n' (trailing spaces dropped).
    String wrap(String s, int maxW) {
        short[] l = layoutText(s, maxW);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < l[0]; i++) {
            int a = i > 0 ? l[2 * i - 1] : 0, e = l[2 * i + 1];
            // A line's start index points at the '\n' that ended the line before.
            if (a < e && s.charAt(a) == '\n') a++;
            while (e > a && s.charAt(e - 1) == ' ') e--;
            sb.append(i > 0 ? "\n" : "").append(s.substring(a, e));
        }
        return sb.toString();
    }

    // Draws s (its '\n' lines) at the MIDP anchor; style codes change style for good.
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawText(g, s, layoutText(s, 0x7fff), x, y, 0, 9999, anchor);
    }

    // Draws count lines from line first of a layout (layoutText format); the anchor applies to the whole block
    // vertically and to each line horizontally.
    void drawText(Graphics g, String s, short[] l, int x, int y, int first, int count, int anchor) {
        count = Math.min(count, l[0] - first);
        if (count <= 0) return;
        int step = getLineHeight() + lineSpacing, block = step * count - lineSpacing;
        if ((anchor & Graphics.BOTTOM) != 0) y -= block;
        else if ((anchor & Graphics.VCENTER) != 0) y -= block >> 1;
        for (int i = first; i < first + count; i++, y += step) {
            int w = l[2 * i + 2];
            rangeStart = i > 0 ? l[2 * i - 1] : 0;
            rangeEnd = l[2 * i + 1];
            if (rangeStart < s.length() && s.charAt(rangeStart) == '\n') rangeStart++;
            drawLine(g, s, (anchor & Graphics.RIGHT) != 0 ? x - w : (anchor & Graphics.HCENTER) != 0 ? x - (w >> 1) : x, y, 0, false);
        }
        // Cleared so later drawLine calls draw whole strings again.
        rangeStart = rangeEnd = -1;
    }

    // Draws s[rangeStart, rangeEnd) (whole s when -1) as one line at the MIDP anchor (0 = top left).
    // Style codes switch the palette; keepStyle restores the style afterwards.
    void drawLine(Graphics g, String s, int x, int y, int anchor, boolean keepStyle) {
        int a = rangeStart < 0 ? 0 : rangeStart, b = rangeEnd < 0 ? s.length() : Math.min(rangeEnd, s.length()), st = style;
        if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0) x -= width(s, a, b) >> ((anchor & Graphics.RIGHT) != 0 ? 0 : 1);
        if ((anchor & (Graphics.BOTTOM | Graphics.VCENTER)) != 0) y -= getLineHeight() >> ((anchor & Graphics.BOTTOM) != 0 ? 0 : 1);
        g.setFont(font);
        g.setColor(colour());
        for (int i = a; i < b; i++) {
            char c = s.charAt(i);
            if (isCode(s, i, b)) {
                // The digit selects palette 0..9.
                style = s.charAt(++i) - '0';
                g.setColor(colour());
            } else {
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                x += font.charWidth(c) + padding;
            }
        }
        if (keepStyle) style = st;
    }
}
