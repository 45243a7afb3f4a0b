/*
 * Loads the game's title, menu, settings and selection-screen graphics from JAR resources and
 * wraps them as MIDP Images or Sprites. Static methods build a fresh object on every call.
 * Instance methods cache shared images in fields on first use, so several Sprites can reuse one
 * image. The selection screens call loadItems first, which fills itemImages (and, for maps,
 * levels, lengths and farviewImages). After that, the index-based sprite methods read from those
 * arrays, and clearItemImages drops them. Every resource failure is rethrown as an unchecked
 * RuntimeException carrying the original exception's text.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 负责加载游戏精灵，上尽量少地侵占了内存。
 */
public final class GameAssets {
    /**
     * Loaded lazily by whichever of carWidth or carHeight runs first. It always holds the car3
     * image, whatever car was chosen.
     */
    private Image carImage;

    private Image menuImage;
    private Image chosePointImage;
    /**
     * Built once by getStartSprite, and later calls return this same instance. Frame changes made
     * by one caller are therefore seen by every other caller.
     */
    private Sprite startSprite;
    private Image pageNumberImage;

    /**
     * Replaced on each loadItems call: 6 slots for kind 0, 3 for kinds 1 and 2. It is null before
     * loadItems, after clearItemImages, or after an unknown kind. The index-based sprite methods
     * then fail with a wrapped exception.
     */
    private Image[] itemImages;

    /**
     * Compared against the car index in loadCarImage. Indices up to and including this value get
     * the unlocked image, so a count of 0 still unlocks index 0.
     */
    private byte unlockedCount;
    private Image ccNumberImage;
    private Image mapItemImage;
    private Image rankNumberImage;
    private Image hardImage;
    private Image lengthNumberImage;

    /**
     * Filled only by loadItems with kind 2, parallel to itemImages. getLevels returns the array
     * itself, not a copy.
     */
    private byte[] levels;
    /**
     * Parallel to levels, and filled the same way from lengthOf.
     */
    private short[] lengths;

    /**
     * Far-view background per map slot, filled alongside itemImages by loadMap.
     */
    private Image[] farviewImages;

    /**
     * Package-private, so instances are created only inside this package. All caches start null
     * and fill on demand.
     */
    GameAssets() {
    }

    // 标题背景图片
    public static Image loadBackground() {
        // Not cached: each call decodes the image again. An IOException becomes a
        // RuntimeException.
        try {
            return Image.createImage("/GameTitle/backgorund.jpg");
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    // 选择的车
    public static Sprite loadCarSprite(int carIndex) {
        try {
            // Only 1 and 2 pick their own image. Any other value, such as 0 or 3, falls through to
            // car3.
            if (carIndex == 1) {
                return SpriteLoader.createSprite("/GameTitle/car1.png", 1, 1);
            } else if (carIndex == 2) {
                return SpriteLoader.createSprite("/GameTitle/car2.png", 1, 1);
            } else {
                return SpriteLoader.createSprite("/GameTitle/car3.png", 1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    public final int carWidth() {
        try {
            // Shares the cached image with carHeight, so only the first of the two calls decodes
            // the file.
            if (carImage == null) {
                carImage = Image.createImage("/GameTitle/car3.png");
            }
            return carImage.getWidth();
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final int carHeight() {
        try {
            if (carImage == null) {
                carImage = Image.createImage("/GameTitle/car3.png");
            }
            return carImage.getHeight();
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    // 云朵
    public static Sprite cloudSprite() {
        try {
            Sprite cloudSprite = new Sprite(Image.createImage("/GameTitle/cloud.png"), 31, 34);
            // Frames are cut 31x34 from the sheet and played in reverse order: 2, 1, 0.
            cloudSprite.setFrameSequence(new int[]{2, 1, 0});
            return cloudSprite;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // 道路
    public static Image lineImage() {
        try {
            return Image.createImage("/GameTitle/line.png");
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    // 菜单
    private Image loadMenuImage() {
        try {
            if (this.menuImage == null) {
                this.menuImage = Image.createImage("/menu/menu.png");
            }
            return this.menuImage;
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite menuSprite() {
        try {
            // Uses full width and half height, giving two frames stacked vertically. Only the
            // first loadMenuImage call decodes the file; the other two return the cache.
            return new Sprite(loadMenuImage(), loadMenuImage().getWidth(),
                    loadMenuImage().getHeight() / 2);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    public final Sprite menuAnimSprite() {
        try {
            // Uses quarter width and half height, giving 8 frames in a 4x2 grid, numbered row by
            // row. Sequence 4–7 is therefore the bottom row; a 200x100 sheet gives 50x50 frames.
            // The image must divide evenly, or the Sprite constructor throws, which is wrapped
            // here.
            Sprite menuAnimSprite = new Sprite(loadMenuImage(),
                    loadMenuImage().getWidth() / 4,
                    loadMenuImage().getHeight() / 2);
            menuAnimSprite.setFrameSequence(new int[]{4, 5, 6, 7});
            return menuAnimSprite;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    private Image loadChosePointImage() {
        try {
            if (this.chosePointImage == null) {
                this.chosePointImage = Image.createImage("/menu/chosePoint.png");
            }
            return this.chosePointImage;
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite chosePointFlippedSprite() {
        try {
            Image image = loadChosePointImage();
            Sprite chosePointSprite = new Sprite(image, image.getWidth(), image.getHeight());
            // Same cached image as chosePointSprite, shown rotated 180 degrees. Each call returns
            // a new Sprite.
            chosePointSprite.setTransform(Sprite.TRANS_ROT180);
            return chosePointSprite;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    public final Sprite chosePointSprite() {
        try {
            Image image = loadChosePointImage();
            return new Sprite(image, image.getWidth(), image.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // 人物
    public static Sprite peopleSprite() {
        try {
            // The one-argument Sprite constructor makes the whole image a single frame.
            return new Sprite(Image.createImage("/GameTitle/people.png"));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // Start。只创建一次，初始显示第1帧（从0开始计）
    public final Sprite getStartSprite() {
        // The start frame is set only on first creation. Later calls return whatever frame a
        // caller last left.
        if (startSprite != null) return startSprite;
        startSprite = SpriteLoader.createSprite("/GameTitle/start.png", 1, 2);
        // Needs at least two frames in the sprite, since frames are counted from 0.
        startSprite.setFrame(1);
        return startSprite;
    }

    // ==================设置界面==================
    // 音量条
    public static Sprite volBarSprite() {
        try {
            // Frames are cut 32x152 from the bar image, and a new image is decoded per call.
            return new Sprite(Image.createImage("/menu/volBar.png"), 32, 152);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // 音量标
    public static Sprite volItemSprite() {
        try {
            return new Sprite(Image.createImage("/menu/volitem.png"), 20, 10);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // ==================选择界面==================
    // 页码
    private Image loadPageNumberImage() {
        // Caches the page-number sheet, so repeated pageNumberSprite calls share one image.
        if (pageNumberImage == null) {
            try {
                pageNumberImage = Image.createImage("/selectItem/pageNomber.png");
            } catch (IOException e) {
                throw new RuntimeException("Unable to load Image: " + e);
            }

        }
        return pageNumberImage;
    }

    public final Sprite pageNumberSprite() {
        try {
            return new Sprite(loadPageNumberImage(), 20, 22);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // 选择界面背景图片
    public static Image selectBgImage() {
        try {
            return Image.createImage("/selectItem/bg.png");
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    /**
     * 释放掉由{@link #loadItems}加载的图片所占用的内存。
     */
    public final void clearItemImages() {
        // Only the array reference is dropped; levels, lengths and farviewImages remain. Images
        // still held by Sprites made earlier stay reachable through those Sprites.
        if (itemImages != null) itemImages = null;
    }

    // 模式标题
    public static Sprite selectModeTitleSprite() {
        try {
            Sprite selectModeTitleSprite = new Sprite(Image.createImage("/selectItem/selectModeTitle.png"), 50, 282);
            // Frames are 50x282, played in the order 1, 2, 0.
            selectModeTitleSprite.setFrameSequence(new int[]{1, 2, 0});
            return selectModeTitleSprite;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // 左右箭头
    public static Sprite leftRightBarSprite() {
        try {
            return new Sprite(Image.createImage("/selectItem/leftRightBarItem.png"), 20, 48);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    /**
     * @param itemKind      0.车牌；1.车；2.地图
     * @param selectMapMode 地图模式，决定加载哪一组地图
     */
    public final void loadItems(byte itemKind, int selectMapMode) {
        // 清理掉可能残余的图片数组对象
        if (itemImages != null) itemImages = null;
        // The array was just cleared, so each loader's null check always succeeds here and every
        // slot is loaded fresh. A kind other than 0–2 leaves itemImages null.
        if (itemKind == 0) {
            itemImages = new Image[6];
            for (int i = 0; i < itemImages.length; i++) {
                loadCardImage(i);
            }
        } else if (itemKind == 1) {
            // Car slots depend on unlockedCount, so setUnlockedCount must be called before this
            // branch to get the right locked/unlocked images.
            itemImages = new Image[3];
            for (int i = 0; i < itemImages.length; i++) {
                loadCarImage(i);
            }
        } else if (itemKind == 2) {
            itemImages = new Image[3];

            // These parallel arrays are reallocated on every map load. With a selectMapMode
            // outside 0–2, they stay all null or zero.
            levels = new byte[3];
            farviewImages = new Image[3];
            lengths = new short[3];

            for (int i = 0; i < itemImages.length; i++) {
                loadMap(i, selectMapMode);
            }
        }
    }

    public final Sprite itemSprite(int itemIndex) {
        try {
            // The frame size comes from element 0. Each image is a single frame only when it has
            // the same size as element 0.
            return new Sprite(itemImages[itemIndex], itemImages[0].getWidth(),
                    itemImages[0].getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    private Image loadCardImage(int itemIndex) {
        try {
            if (itemImages[itemIndex] == null) {
                // Index 0–5 maps to card1–card6.
                itemImages[itemIndex] = Image.createImage("/selectItem/card" + (itemIndex + 1) + ".png");
            }
            return itemImages[itemIndex];
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final void setUnlockedCount(byte unlockedCount) {
        this.unlockedCount = unlockedCount;
    }

    public static Image keyImage() {
        try {
            return Image.createImage("/selectItem/key.png");
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    // index车的下标；超出解锁数的车加载锁定图片
    private Image loadCarImage(int itemIndex) {
        try {
            if (itemImages[itemIndex] == null) {
                // Example: with unlockedCount 1, indices 0 and 1 load car1 and car2, while index 2
                // loads lockCar3.
                if (itemIndex <= unlockedCount) {
                    itemImages[itemIndex] = Image.createImage("/selectItem/car" + (itemIndex + 1) + ".png");
                } else {
                    itemImages[itemIndex] = Image.createImage("/selectItem/lockCar" + (itemIndex + 1) + ".png");
                }
            }
            return itemImages[itemIndex];
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite carSprite(int itemIndex) {
        try {
            // Unlike itemSprite, this uses the image's own size, so the result is always one
            // frame.
            return new Sprite(itemImages[itemIndex], itemImages[itemIndex].getWidth(),
                    itemImages[itemIndex].getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    private Image loadCcNumberImage() {
        try {
            if (ccNumberImage == null) {
                ccNumberImage = Image.createImage("/selectItem/ccNomber.png");
            }
            return ccNumberImage;
        } catch (Exception e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite ccNumberSprite() {
        try {
            // Frames are cut 50x172 from the cached cc-number sheet.
            return new Sprite(loadCcNumberImage(), 50, 172);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // map
    public final byte[] getLevels() {
        // Null until loadItems has run with kind 2.
        return levels;
    }

    public final short[] getLengths() {
        return lengths;
    }

    /**
     * Map IDs 1–6 have listed levels. Any other ID, including 7 from mode 2, gets 5.
     */
    private static byte levelOf(int mapId) {
        switch (mapId) {
            case 1:
                return 2;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return 5;
        }
    }

    /**
     * Any ID outside 1–6 gets 615.
     */
    private static short lengthOf(int mapId) {
        switch (mapId) {
            case 1:
                return 360;
            case 2:
                return 430;
            case 3:
                return 345;
            case 4:
                return 480;
            case 5:
                return 595;
            case 6:
                return 550;
            default:
                return 615;
        }
    }

    private void loadMap(int i, int selectMapMode) {
        try {
            // Never taken when called from loadItems, which always passes freshly allocated
            // arrays.
            if (itemImages[i] != null) {
                return;
            }

            // Mode 0 covers map IDs 1–3, mode 1 covers 3–5 and mode 2 covers 5–7, so neighbouring
            // modes share one map. Example: mode 1, i = 2 gives ID 5, map_05.png, level 4, length
            // 595 and farview_05.jpg.
            switch (selectMapMode) {
                case 0:
                    itemImages[i] = Image.createImage("/map/map_0" + (i + 1) + ".png");
                    levels[i] = levelOf(i + 1);
                    lengths[i] = lengthOf(i + 1);
                    farviewImages[i] = Image.createImage("/bg/farview_0" + (i + 1) + ".jpg");
                    break;
                case 1:
                    itemImages[i] = Image.createImage("/map/map_0" + (i + 1 + 2) + ".png");
                    levels[i] = levelOf(i + 3);
                    lengths[i] = lengthOf(i + 3);
                    farviewImages[i] = Image.createImage("/bg/farview_0" + (i + 1 + 2) + ".jpg");
                    break;
                case 2:
                    // Mode 2, i = 2 gives ID 7, which takes the default level 5 and length 615.
                    itemImages[i] = Image.createImage("/map/map_0" + (i + 1 + 4) + ".png");
                    levels[i] = levelOf(i + 5);
                    lengths[i] = lengthOf(i + 5);
                    farviewImages[i] = Image.createImage("/bg/farview_0" + (i + 1 + 4) + ".jpg");
                    break;
            }
        } catch (Exception e) {
            // If the far-view image fails after the map image loaded, the slot stays partly filled
            // before the exception propagates.
            e.printStackTrace();
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    // map下面背景farview
    public final Sprite farviewSprite(int itemIndex) {
        try {
            // Single-frame sprite sized to the far-view image of that slot.
            return new Sprite(farviewImages[itemIndex], farviewImages[itemIndex].getWidth(),
                    farviewImages[itemIndex].getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    public final Sprite mapSprite(int itemIndex) {
        try {
            return new Sprite(itemImages[itemIndex], itemImages[itemIndex].getWidth(),
                    itemImages[itemIndex].getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite in MapItemSprite: " + e);
        }
    }

    private Image loadMapItemImage() {
        try {
            if (mapItemImage == null) {
                mapItemImage = Image.createImage("/selectItem/mapItem.png");
            }
            return mapItemImage;
        } catch (Exception e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite mapItemSprite() {
        try {
            // Frames are cut 112x148 from the cached map-item sheet.
            return new Sprite(loadMapItemImage(), 112, 148);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    private Image loadRankNumberImage() {
        try {
            if (rankNumberImage == null) {
                rankNumberImage = Image.createImage("/selectItem/rankNomber.png");
            }
            return rankNumberImage;
        } catch (Exception e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite rankNumberSprite() {
        try {
            // Frames are 42x36.
            return new Sprite(loadRankNumberImage(), 42, 36);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    private Image loadHardImage() {
        try {
            if (hardImage == null) {
                hardImage = Image.createImage("/selectItem/hard.png");
            }
            return hardImage;
        } catch (Exception e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite hardSprite() {
        try {
            // Frames are 30x16.
            return new Sprite(loadHardImage(), 30, 16);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    private Image loadLengthNumberImage() {
        try {
            if (lengthNumberImage == null) {
                lengthNumberImage = Image.createImage("/selectItem/lengthNomber.png");
            }
            return lengthNumberImage;
        } catch (Exception e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
    }

    public final Sprite lengthNumberSprite() {
        try {
            // Frames are 22x18.
            return new Sprite(loadLengthNumberImage(), 22, 18);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    public static Sprite lockSprite() {
        try {
            return SpriteLoader.createSprite("/selectItem/lock.png", 1, 1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    public static Sprite mapBgSprite() {
        try {
            // Frames are 200x640, and the image is decoded again on every call.
            return new Sprite(Image.createImage("/bg/farview_00.png"), 200, 640);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }

    // 地图名称
    public static Sprite mapNameSprite() {
        try {
            Sprite mapNameSprite = new Sprite(Image.createImage("/selectItem/mapName.png"), 28, 130);
            // Frames are 28x130, played in the order 0, 3, 4, 5, 2, 1, 6.
            mapNameSprite.setFrameSequence(new int[]{0, 3, 4, 5, 2, 1, 6});
            return mapNameSprite;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load Sprite: " + e);
        }
    }
}
