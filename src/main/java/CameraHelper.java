import javax.microedition.lcdui.Graphics;

// Instance: an animation played on a MediaHost at a screen position (SoundPlayer extends it).
// Static: the tile layers 0 and 1 and their scroll positions.
class CameraHelper {
    /**
     * Kept in 0..255 so it fits the single save byte at saveBuffer[2].
     */
    public static int option; // stored in the save (saveBuffer[2])
    static int viewWidth, viewHeight, tileWidth, tileHeight;
    private static final byte[][] tiles = new byte[2][];
    private static final MediaHost[] tilesets = new MediaHost[2];
    private static final boolean[] visible = new boolean[2];
    private static final int[] mapW = new int[2], mapH = new int[2], cellW = new int[2], cellH = new int[2],
            originX = new int[2], originY = new int[2], camX = new int[2], camY = new int[2];

    MediaHost sheet;
    int x, y;
    private int anim, loops, step, time, still = -1;

    CameraHelper() {
    }

    CameraHelper(MediaHost sheet, int x, int y) {
        this.sheet = sheet;
        setPosition(x, y);
    }

    // Plays animation anim of the sheet's table loops times (-1 = forever), then holds its last frame.
    // An id >= animCount shows the single frame id % frameCount.
    void setAnimation(int anim, int loops) {
        this.anim = anim;
        this.loops = loops;
        step = time = 0;
        still = -1;
    }

    // Shows sheet frame f and stops animating.
    void setFrame(int f) {
        still = f;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private short[] sequence() {
        // Null means nothing animates: no sheet or table, a still frame is set, or anim is outside
        // the table or empty.
        return sheet == null || sheet.anims == null || still >= 0 || anim < 0 || anim >= sheet.anims.length || sheet.anims[anim].length == 0 ? null : sheet.anims[anim];
    }

    // Animation entry: (u16 frame, u16 ms) pairs, see MediaHost.load.
    void advance(int ms) {
        short[] a = sequence();
        if (a == null || loops == 0) return;
        // Durations are u16 and 0 counts as 1 ms, so the loop always ends. Leftover time carries
        // over: 100 ms steps and ms = 250 advance two steps and leave time = 50.
        for (time += ms; time >= Math.max(1, a[2 * step + 1] & 0xFFFF) && loops != 0; ) {
            time -= Math.max(1, a[2 * step + 1] & 0xFFFF);
            if (++step * 2 >= a.length) {
                step = 0;
                // After the last loop, step stays on the final pair and loops is 0, so
                // currentFrame holds the last frame and later advance calls return at once.
                if (loops > 0 && --loops == 0) step = a.length / 2 - 1;
            }
        }
    }

    int currentFrame() {
        short[] a = sequence();
        int n = sheet == null || sheet.frames == null ? 0 : sheet.frames.length / 5;
        // Masking keeps a negative anim from giving a negative index. With anim = 12 and 5 frames,
        // frame 2 is shown.
        return still >= 0 ? still : a != null ? a[2 * step] & 0xFFFF : n > 0 ? (anim & 0x7fffffff) % n : 0;
    }

    // Draws the current frame at (x, y) onto GameCanvas.graphics.
    void draw() {
        if (sheet != null) sheet.drawFrame(GameCanvas.graphics, currentFrame(), x, y, 0);
    }

    static void setViewport(int w, int h, int tileW, int tileH) {
        viewWidth = w;
        viewHeight = h;
        tileWidth = tileW;
        tileHeight = tileH;
    }

    // Tile layer: size = u16 widthTiles, u16 heightTiles; map = width*height bytes, row-major frame
    // indices of tileset, 255 = empty. cell = tile size in px (<= 0: the viewport's tile size); (ox, oy) = origin.
    // The Object argument (always null in the code) is not used.
    static void loadLayer(int l, byte[] size, byte[] map, Object unused, MediaHost tileset, boolean show, int cell, int ox, int oy) {
        mapW[l] = (size[0] & 255) << 8 | size[1] & 255;
        mapH[l] = (size[2] & 255) << 8 | size[3] & 255;
        tiles[l] = map;
        tilesets[l] = tileset;
        visible[l] = show;
        cellW[l] = cell > 0 ? cell : tileWidth;
        cellH[l] = cell > 0 ? cell : tileHeight;
        setLayerOrigin(l, ox, oy);
        // The scroll reset runs after cellW/cellH are set, because the clamp uses the new map size
        // in px.
        setPosition(l, 0, 0);
    }

    // Screen position of the layer's viewport.
    static void setLayerOrigin(int l, int x, int y) {
        originX[l] = x;
        originY[l] = y;
    }

    static int layerWidth(int l) {
        return mapW[l];
    }

    static int layerHeight(int l) {
        return mapH[l];
    }

    static int getTileIndex(int l, int tx, int ty) {
        // Out-of-range cells and unloaded layers read as 255, the same as an empty tile.
        return tiles[l] == null || tx < 0 || ty < 0 || tx >= mapW[l] || ty >= mapH[l] ? 255 : tiles[l][ty * mapW[l] + tx] & 255;
    }

    static void releaseLayer(int l) {
        tiles[l] = null;
        tilesets[l] = null;
        mapW[l] = mapH[l] = 0;
    }

    // Scroll position in px of the view's top-left corner, clamped to the map.
    static void setPosition(int l, int x, int y) {
        // A map narrower than the view makes the min negative, and max then pins it to 0. With 20
        // tiles of 16 px and a 240 px view, camX stays in 0..80.
        camX[l] = Math.max(0, Math.min(x, mapW[l] * cellW[l] - viewWidth));
        camY[l] = Math.max(0, Math.min(y, mapH[l] * cellH[l] - viewHeight));
    }

    static int getX(int l) {
        return camX[l];
    }

    static int getY(int l) {
        return camY[l];
    }

    // Draws the visible tiles of layer l onto GameCanvas.graphics, clipped to the viewport at the origin.
    static void drawLayer(int l) {
        Graphics g = GameCanvas.graphics;
        if (tiles[l] == null || !visible[l] || g == null) return;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight(), w = cellW[l], h = cellH[l];
        // clipRect only narrows the current clip. The caller's clip is saved above and put back
        // after the loops.
        g.clipRect(originX[l], originY[l], viewWidth, viewHeight);
        // Uses <= so the partly visible tile at the far edge is drawn. With camX = 10, w = 16 and
        // a 240 px view, tx runs 0..15.
        for (int ty = camY[l] / h; ty <= (camY[l] + viewHeight) / h && ty < mapH[l]; ty++)
            for (int tx = camX[l] / w; tx <= (camX[l] + viewWidth) / w && tx < mapW[l]; tx++) {
                int t = tiles[l][ty * mapW[l] + tx] & 255;
                if (t != 255) tilesets[l].drawFrame(g, t, originX[l] + tx * w - camX[l], originY[l] + ty * h - camY[l], 0);
            }
        g.setClip(cx, cy, cw, ch);
    }
}
