/*
 * Loads, holds and releases the game's bitmaps and sprites as static fields, and paints the menu
 * frame, buttons and instruction text built from them. Image paths get a resolution folder chosen
 * from the screen size, and set graphics also get an act prefix; both are assembled in one shared
 * StringBuffer. Resources come in pairs of load and release calls (splash, menu, common game, game
 * set), and each release nulls its fields so a later load starts fresh. loadInitialResources must
 * run first: it computes the screen variables that createImage and the painters read, and it
 * allocates the backbuffer used by paintMenuBackground. paintMenuTable records the table position
 * that paintInstructions then builds on.
 */
package sk.minotra.angrysoldiers;

import android.graphics.Bitmap;

import at.emini.physics2D.util.FXUtil;

import java.util.Vector;

import simple.debug.DebugOutput;
import simple.scene.Sprite;
import simple.scene.TiledLayer;
import simple.video.Graphics;
import simple.video.Image;

/**
 * All members are static, so the loaded graphics and screen values are shared by every caller; the
 * release methods set the fields they free back to null.
 */
public class Resources
{
    /**
     * Frame indices into pSprMenuFncIcons, which loadInitialResources cuts into eight frames;
     * paintLeftButton, paintRightButton and paintInstructions pass these to setFrame.
     */
    public final static int ICON_CONFIRM  = 0;
    public final static int ICON_DECLINE  = 1;
    public final static int ICON_BACK     = 2;
    public final static int ICON_CONTINUE = 3;
    public final static int ICON_RESTART  = 4;
    public final static int ICON_ZOOM     = 5;
    public final static int ICON_ROTATE   = 6;
    public final static int ICON_PAUSE    = 7;
    
    /**
     * Screen size in pixels, read from the device by calculateResolutionVars; the W2, W4 and H2
     * fields below are its half and quarter values, rounded down by integer division.
     */
    public static int iScreenW;
    public static int iScreenH;
    public static int iScreenW2;
    public static int iScreenW4;
    public static int iScreenH2;
    /**
     * Scale factors in FXUtil fixed-point form: iMulY is screen height over 480, and iMulX is
     * width over 320 except on landscape screens, where the height replaces the width.
     */
    public static int iMulX;
    public static int iMulY;
    /**
     * Set to 240 for the small resolution family and 480 for the large one;
     * calculateResolutionVars ends the process for any other screen, so after it returns this
     * holds one of those two values.
     */
    public static int iBaseWidth;
    
    /**
     * iActiveAct picks the set folder in getSetResName and the flower or leaf sprite in
     * loadGameSetResources, so it must be set before loadGameSetResources runs.
     */
    public static int iActiveAct = 1;
    public static int iActiveLevel = 1;
    
    /**
     * Scratch buffer shared by createImage and getSetResName. Each clears it before use, so a path
     * built in it must be turned into a String before the next call;
     * createImage(getSetResName(...)) works because the argument is evaluated first.
     */
    public static StringBuffer pStringBuffer = new StringBuffer();
    
    /**
     * Builds the asset path by prefixing a resolution folder: on an 854x480 screen "/mnu_str.png"
     * becomes "800x480/mnu_str.png", while a size outside both families gets no prefix. It reads
     * iScreenW and iScreenH, so calculateResolutionVars must have set them.
     */
    public static Image createImage(String strResName)
    {
        Resources.pStringBuffer.setLength(0);
        // 320x240 and 400x240 screens share the small asset folder.
        if ((Resources.iScreenW == 320 && 
             Resources.iScreenH == 240) ||
            (Resources.iScreenW == 400 && 
             Resources.iScreenH == 240))
        {
            Resources.pStringBuffer.append("320x240");
        }
        else if ((Resources.iScreenW == 800 &&
                  Resources.iScreenH == 480) ||
                 (Resources.iScreenW == 854 &&
                  Resources.iScreenH == 480) ||
                 (Resources.iScreenW == 1024 &&
                  Resources.iScreenH == 600))
        {
            // 800x480, 854x480 and 1024x600 screens all share the large asset folder.
            Resources.pStringBuffer.append("800x480");
        }    
        Resources.pStringBuffer.append(strResName);
        return new Image(Resources.pStringBuffer.toString());
    }    
    
    /**
     * Menu graphics; each stays null until its load method runs and is set back to null by its
     * release method.
     */
    public static Sprite   pSprMenuLangs = null;
    public static Image    pImgTitle = null;
    public static Image    pImgSounds = null;
    public static Image    pImgMenuLogo = null;
    public static Image    pImgMenuSplash = null;
    public static Sprite   pSprMenuArrows = null;
    public static Sprite   pSprMenuIcons = null;
    public static Sprite   pSprMenuIconsO = null;
    public static Sprite   pSprMenuFncIcons = null;
    public static Sprite   pSprMenuTable = null;
    public static Sprite   pSprMenuPipes = null;
    public static Sprite   pSprMenuSelector = null;
    public static Sprite   pSprMenuActs = null;
    public static Sprite   pSprMenuLevels = null;
    public static Sprite   pSprMenuCheck = null;
    public static Sprite   pSprMenuInstrButtons = null;
    public static Sprite   pSprMenuTouchNavi = null;
    public static Sprite   pSprMenuTouchButtons = null;
    public static Sprite   pSprMenuShots = null;
    public static Image    pImgMenuLock = null;    
    public static Image    pImgMenuTile = null;    
    public static Image    pImgMenuDither = null;    
    public static Image    pImgMenuTitle = null;    
    public static Image    pImgMenuStar = null;

    /**
     * Must run before any other loader or painter. It fixes the orientation, computes the screen
     * variables, loads the menu graphics the screens share and allocates the screen-sized
     * backbuffer.
     */
    public static void loadInitialResources()
    {
        DebugOutput.traceIn(100, "Resources", "loadInitialResources()");
        // A screen taller than wide is switched to orientation 1 before the derived sizes are
        // computed, as only the landscape sizes are supported.
        if (MyApplication.getSingleton().getDevice().getScreen().getHeight() > MyApplication.getSingleton().getDevice().getScreen().getWidth())
        {
            MyApplication.getSingleton().
                                      getDevice().getScreen().setOrientation(1);
        }
        Resources.calculateResolutionVars();  
        // Every createImage call below depends on the screen size just computed, which selects the
        // resolution folder.
        Resources.pImgMenuStar = Resources.createImage("/mnu_str.png");
        Resources.pSprMenuFncIcons = new Sprite(Resources.createImage("/mnu_fnicns.png"), 8, 1);
        Resources.pSprMenuArrows = new Sprite(Resources.createImage("/mnu_arrows.png"), 2, 1);
        Resources.pSprMenuSelector = new Sprite(Resources.createImage("/mnu_selector.png"), 1, 1);
        Resources.pSprMenuTable = new Sprite(Resources.createImage("/mnu_table.png"), 1, 3);
        Resources.pSprMenuPipes = new Sprite(Resources.createImage("/mnu_pipes.png"), 1, 1);
        Resources.pImgMenuTitle = Resources.createImage("/mnu_title.png");
        Resources.pImgMenuTile = Resources.createImage("/mnu_tile.png");
        // Loaded here, but released with the splash resources in releaseSplashResources rather
        // than with the other sprites of this method.
        Resources.pSprMenuLangs =  new Sprite(Resources.createImage("/mnu_langs.png"), 12, 1);
        Resources.pSprMenuInstrButtons = new Sprite(Resources.createImage("/mnu_instr_btns.png"), 16, 1);
        Resources.pSprMenuTouchButtons = new Sprite(Resources.createImage("/mnu_touch_btns.png"), 6, 1);
        Resources.pSprMenuTouchNavi = new Sprite(Resources.createImage("/mnu_touch_navi.png"), 1, 1);
        Resources.pSprMenuShots = new Sprite(Resources.createImage("/mnu_shots.png"), 4, 1);
        Resources.pSprMenuIconsO = new Sprite(Resources.createImage("/mnu_icnso.png"), 4, 1);
        Resources.pSprMenuCheck = new Sprite(Resources.createImage("/mnu_check.png"), 2, 1);
        // The backbuffer is an opaque copy of the screen and is allocated in RGB_565. The config
        // set through the static setImageConfig stays in effect for images created later, so it is
        // switched back to ARGB_4444 right after.
        Image.setImageConfig(Bitmap.Config.RGB_565);
        Resources.pImgBackbuffer = new Image(Resources.iScreenW, Resources.iScreenH);
        Image.setImageConfig(Bitmap.Config.ARGB_4444);
        DebugOutput.traceOut(100, "Resources", "loadInitialResources()");
    }

    /**
     * Reads the device screen size and derives the halves, the fixed-point scale factors and
     * iBaseWidth. For 800x480: iScreenW2 400, iScreenW4 200, iScreenH2 240, iMulY = toFX(480)/480
     * = 1.0. iMulX is first toFX(800)/320 = 2.5, but because the screen is landscape it is
     * replaced by toFX(480)/320 = 1.5.
     */
    public static void calculateResolutionVars()
    {
        DebugOutput.traceIn(100, "Resources", "calculateResolutionVars()");
        Resources.iScreenW = MyApplication.getInstance().
                                             getDevice().getScreen().getWidth();
        Resources.iScreenH = MyApplication.getInstance().
                                             getDevice().getScreen().getHeight();
        Resources.iScreenW2 = Resources.iScreenW / 2;
        Resources.iScreenW4 = Resources.iScreenW / 4;
        Resources.iScreenH2 = Resources.iScreenH / 2;
        // A fixed-point value divided by a plain int stays in fixed point, so these factors are
        // fractions of the 320 and 480 reference sizes.
        Resources.iMulX = FXUtil.toFX(Resources.iScreenW) / 320;
        Resources.iMulY = FXUtil.toFX(Resources.iScreenH) / 480; 
        // On landscape screens the horizontal factor is taken from the height, so it scales from
        // the shorter side against 320.
        if (iScreenW > iScreenH)
        {
            iMulX = FXUtil.toFX(Resources.iScreenH) / 320;
        }        
        DebugOutput.traceOut(100, "Resources", "iScreenW: " + Resources.iScreenW);
        DebugOutput.traceOut(100, "Resources", "iScreenH: " + Resources.iScreenH);
        if ((Resources.iScreenW == 320 && 
             Resources.iScreenH == 240) ||
            (Resources.iScreenW == 400 && 
             Resources.iScreenH == 240))
        {
            Resources.iBaseWidth = 240;
        }
        else if ((Resources.iScreenW == 800 &&
                  Resources.iScreenH == 480) ||
                 (Resources.iScreenW == 854 &&
                  Resources.iScreenH == 480) ||
                 (Resources.iScreenW == 1024 &&
                  Resources.iScreenH == 600))
        {
            Resources.iBaseWidth = 480;
        }   
        else
        {
            // Any other size ends the process with status -1, so nothing after this call runs with
            // an unsupported resolution or an unset iBaseWidth.
            System.out.println("UNSUPPORTED RESOLUTION"); 
            System.exit(-1);
        }
        DebugOutput.traceOut(100, "Resources", "calculateResolutionVars()");
    }
    
    /**
     * Loads the splash and logo in ARGB_8888, a deeper format than the ARGB_4444 default, and
     * restores ARGB_4444 afterwards. The 1024x600 screen gets its own splash file, which still
     * sits inside the 800x480 folder that createImage prepends.
     */
    public static void loadSplashResources()
    {
        DebugOutput.traceIn(100, "Resources", "loadSplashResources()");
        Image.setImageConfig(Bitmap.Config.ARGB_8888);
        if (Resources.iScreenW == 1024 &&
            Resources.iScreenH == 600)
        {
            Resources.pImgMenuSplash = Resources.createImage("/mnu_splash_1024x600.png");
        }
        else
        {
            Resources.pImgMenuSplash = Resources.createImage("/mnu_splash.png");
        }
        Resources.pImgMenuLogo = Resources.createImage("/mnu_logo.png");
        Image.setImageConfig(Bitmap.Config.ARGB_4444);
        DebugOutput.traceOut(100, "Resources", "loadSplashResources()");
    }
    
    /**
     * Frees the splash-phase images and the language sprite. The null checks let it run even when
     * an image was never loaded, and each field is nulled afterwards. System.gc only asks the
     * collector to run; it does not force it.
     */
    public static void releaseSplashResources()
    {
        DebugOutput.traceIn(100, "Resources", "releaseSplashResources()");
        if (Resources.pImgMenuLogo != null) Resources.pImgMenuLogo.release();
        Resources.pImgMenuLogo = null;

        if (Resources.pImgMenuSplash != null) Resources.pImgMenuSplash.release();
        Resources.pImgMenuSplash = null;

        if (Resources.pImgTitle != null) Resources.pImgTitle.release();
        Resources.pImgTitle = null;

        if (Resources.pImgSounds != null) Resources.pImgSounds.release();
        Resources.pImgSounds = null;

        // Sprites are freed through releaseWithImage and plain images through release, the same
        // split every release method here uses.
        if (Resources.pSprMenuLangs != null) Resources.pSprMenuLangs.releaseWithImage();
        Resources.pSprMenuLangs = null;
        System.gc();
        DebugOutput.traceOut(100, "Resources", "releaseSplashResources()");
    }
    
    /**
     * Loads the act, level and lock graphics for the selection menus; releaseMenuResources frees
     * exactly these five fields.
     */
    public static void loadMenuResources()
    {
        DebugOutput.traceIn(100, "Resources", "loadMenuResources()");
        Resources.pSprMenuIcons = new Sprite(Resources.createImage("/mnu_icns.png"), 10, 1);
        Resources.pSprMenuActs =  new Sprite(Resources.createImage("/mnu_acts.png"), 3, 1);
        Resources.pSprMenuLevels =  new Sprite(Resources.createImage("/mnu_levels.png"), 3, 1);
        Resources.pImgMenuLock = Resources.createImage("/mnu_lock.png");
        Resources.pImgMenuDither = Resources.createImage("/mnu_dither.png");
        DebugOutput.traceOut(100, "Resources", "loadMenuResources()");
    }
    
    public static void releaseMenuResources()
    {
        DebugOutput.traceIn(100, "Resources", "releaseMenuResources()");
        if (Resources.pSprMenuIcons != null) 
           Resources.pSprMenuIcons.releaseWithImage();
        Resources.pSprMenuIcons = null;

        if (Resources.pSprMenuActs != null) 
           Resources.pSprMenuActs.releaseWithImage();
        Resources.pSprMenuActs = null;
        
        if (Resources.pSprMenuLevels != null) 
           Resources.pSprMenuLevels.releaseWithImage();
        Resources.pSprMenuLevels = null;
        
        if (Resources.pImgMenuLock != null)
           Resources.pImgMenuLock.release();
        Resources.pImgMenuLock = null;

        if (Resources.pImgMenuDither != null)
           Resources.pImgMenuDither.release();
        Resources.pImgMenuDither = null;
        System.gc();
        DebugOutput.traceOut(100, "Resources", "releaseMenuResources()");
    }

    /**
     * Builds the path of a set-specific asset as "/s" + act number + name. For act 1, "lrm.png"
     * gives "/s1lrm.png". The result is a String, so later reuse of the shared buffer does not
     * change it.
     */
    static String getSetResName(String strResName)
    {
        int iAct = Resources.iActiveAct;
        // Act 2 reuses act 1's bottom layer: "lrb.png" with act 2 yields "/s1lrb.png" rather than
        // "/s2lrb.png".
        if (strResName.startsWith("lrb.png") &&
            iAct == 2)
        {
            iAct = 1;
        }
        Resources.pStringBuffer.setLength(0);
        Resources.pStringBuffer.append("/");
        Resources.pStringBuffer.append("s");
        Resources.pStringBuffer.append(iAct);
        Resources.pStringBuffer.append(strResName);
        return Resources.pStringBuffer.toString();
    }

    /**
     * Gameplay sprites filled by loadCommonGameResources. pSprGameTank, pSprGameTank50 and
     * pSprGameExhaust may be null after loading, and the four tank part sprites are only loaded
     * when the whole-tank image fails.
     */
    public static Sprite      pSprGameProgress = null;
    public static Sprite      pSprGameIcons = null;
    public static Sprite      pSprGameTank = null;
    public static Sprite      pSprGameTank50 = null;
    public static Sprite      pSprGameTankTop = null;
    public static Sprite      pSprGameTankBottom = null;
    public static Sprite      pSprGameTankEngine = null;
    public static Sprite      pSprGameTankCannon = null;
    public static Sprite      pSprGameExplosionExpl = null;
    public static Sprite      pSprGameExplosionExplP = null;
    public static Sprite      pSprGameExplosionWood = null;
    public static Sprite      pSprGameExplosionConcrete = null;
    public static Sprite      pSprGameExhaust = null;
    public static Sprite      pSprBall = null;
    public static Sprite      pSprInfoTable = null;
    public static Sprite      pSprGameVictory = null;

    /**
     * Loads the sprites shared by every level. The tank has two forms: a single gam_tank.png or,
     * when that image fails to load, separate top, bottom, engine and cannon sprites. After a
     * fresh load either pSprGameTank or the part sprites are set.
     */
    public static void loadCommonGameResources()
    {
        DebugOutput.traceIn(100, "Resources", "loadCommonGameResources()");
        // --- icons
        Resources.pSprGameIcons = new Sprite(Resources.createImage("/gam_icns.png"), 10, 1);
        // --- progress meter
        Resources.pSprGameProgress = new Sprite(Resources.createImage("/gam_prgrs.png"), 3, 1);
        Resources.pSprBall = new Sprite(Resources.createImage("/ball.png"), 12, 1);
        // The ball's reference pixel is its centre, so it is positioned by its centre instead of
        // its top-left corner.
        Resources.pSprBall.defineReferencePixel(Resources.pSprBall.getWidth()/2, 
                                                Resources.pSprBall.getHeight()/2);
        // --- tank 
        Resources.pSprGameTank = new Sprite(Resources.createImage("/gam_tank.png"), 1, 1);
        // A whole-tank image that did not load switches to the part sprites, and the failed sprite
        // is dropped.
        if (!Resources.pSprGameTank.getImage().isLoaded())
        {
            Resources.pSprGameTank = null;
            Resources.pSprGameTankTop = new Sprite(Resources.createImage("/gam_tank_top.png"), 3, 1);
            Resources.pSprGameTankBottom = new Sprite(Resources.createImage("/gam_tank_btm.png"), 3, 1);
            Resources.pSprGameTankEngine = new Sprite(Resources.createImage("/gam_tank_engine.png"), 3, 1);
            Resources.pSprGameTankCannon = new Sprite(Resources.createImage("/gam_tank_cnn.png"), 8, 1);
            // The cannon's reference pixel sits on its left edge at half its height.
            Resources.pSprGameTankCannon.defineReferencePixel(0, Resources.pSprGameTankCannon.getHeight()/2);
        }
        //--- tank 50
        Resources.pSprGameTank50 = new Sprite(Resources.createImage("/gam_tank50.png"), 1, 1);
        // The 50 variant is optional and is left null when its image is missing.
        if (!Resources.pSprGameTank50.getImage().isLoaded())
        {
            Resources.pSprGameTank50 = null;
        }
        //--- explosion
        Resources.pSprGameExplosionExpl = new Sprite(Resources.createImage("/gam_expl_e.png"), 7, 1);
        Resources.pSprGameExplosionExplP = new Sprite(Resources.createImage("/gam_expl_ep.png"), 7, 1);
        Resources.pSprGameExplosionWood = new Sprite(Resources.createImage("/gam_expl_w.png"), 7, 1);
        Resources.pSprGameExplosionConcrete = new Sprite(Resources.createImage("/gam_expl_c.png"), 7, 1);
        //--- exhaust
        Resources.pSprGameExhaust = new Sprite(Resources.createImage("/gam_exhaust.png"), 4, 1);
        // The exhaust is optional too and is left null when its image is missing.
        if (!Resources.pSprGameExhaust.getImage().isLoaded())
        {
            Resources.pSprGameExhaust = null;
        }
        //--- victory flag
        Resources.pSprGameVictory = new Sprite(Resources.createImage("/gam_victory.png"), 2, 1);
        //--- info table
        Resources.pSprInfoTable = new Sprite(Resources.createImage("/gam_itbl.png"), 1, 1);
        // The reference pixel lies 2 pixels past the right edge on the bottom row, so placing the
        // table at a point puts it above and to the left of that point.
        Resources.pSprInfoTable.defineReferencePixel(Resources.pSprInfoTable.getWidth() + 2, 
                                                     Resources.pSprInfoTable.getHeight());
        System.gc();
        DebugOutput.traceOut(100, "Resources", "loadCommonGameResources()");
    }

    /**
     * Mirrors loadCommonGameResources field by field, including the tank parts and the optional
     * sprites, with null checks for the ones that were never loaded.
     */
    public static void releaseCommonGameResources()
    {
        if (Resources.pSprGameIcons != null)
           Resources.pSprGameIcons.releaseWithImage();
        Resources.pSprGameIcons = null;
        
        if (Resources.pSprGameProgress != null)
           Resources.pSprGameProgress.releaseWithImage();
        Resources.pSprGameProgress = null;
 
        if (Resources.pSprBall != null)
           Resources.pSprBall.releaseWithImage();
        Resources.pSprBall = null;
        
        if (Resources.pSprGameTank != null)
           Resources.pSprGameTank.releaseWithImage();
        Resources.pSprGameTank = null;
        
        if (Resources.pSprGameTank50 != null)
           Resources.pSprGameTank50.releaseWithImage();
        Resources.pSprGameTank50 = null;
        
        if (Resources.pSprGameTankCannon != null)
           Resources.pSprGameTankCannon.releaseWithImage();
        Resources.pSprGameTankCannon = null;
        
        if (Resources.pSprGameTankTop != null)
           Resources.pSprGameTankTop.releaseWithImage();
        Resources.pSprGameTankTop = null;
        
        if (Resources.pSprGameTankBottom != null)
           Resources.pSprGameTankBottom.releaseWithImage();
        Resources.pSprGameTankBottom = null;

        if (Resources.pSprGameTankEngine != null)
           Resources.pSprGameTankEngine.releaseWithImage();
        Resources.pSprGameTankEngine = null;
        
        if (Resources.pSprGameExplosionExpl != null)
           Resources.pSprGameExplosionExpl.releaseWithImage();
        Resources.pSprGameExplosionExpl = null;
        
        if (Resources.pSprGameExplosionExplP != null)
           Resources.pSprGameExplosionExplP.releaseWithImage();
        if (Resources.pSprGameExplosionWood != null)
           Resources.pSprGameExplosionWood.releaseWithImage();
        if (Resources.pSprGameExplosionConcrete != null)
           Resources.pSprGameExplosionConcrete.releaseWithImage();
        Resources.pSprGameExplosionExplP = null;
        Resources.pSprGameExplosionWood  = null;
        Resources.pSprGameExplosionConcrete = null;
        
        if (Resources.pSprGameExhaust != null)
           Resources.pSprGameExhaust.releaseWithImage();
        Resources.pSprGameExhaust = null;
        
        if (Resources.pSprGameVictory != null)
           Resources.pSprGameVictory.releaseWithImage();
        Resources.pSprGameVictory = null;
        
        if (Resources.pSprInfoTable != null)
           Resources.pSprInfoTable.releaseWithImage();
        Resources.pSprInfoTable = null;
        
        System.gc();
    }
    
    /**
     * Highest decor number tried for each layer; files numbered 1 to this value are attempted.
     */
    final static int MAX_DECORS = 10;
    
    /**
     * Screen-sized RGB_565 image allocated in loadInitialResources; paintMenuBackground tiles it
     * once and copies it to the screen on every call.
     */
    public static Image       pImgBackbuffer = null;
    static Image              pImgLayerBack = null;
    static Image              pImgLayerBottom = null;
    static Image              pImgLayerMiddle = null;
    static Image              pImgLayerTop = null;
    public static Sprite      pSprGameFlower = null;
    
    /**
     * Three parallax strips, each one row of ten cells, built over their layer images in
     * loadGameSetResources.
     */
    static TiledLayer         pLayerBottom = null;
    static TiledLayer         pLayerMiddle = null;
    static TiledLayer         pLayerTop = null;
    
    /**
     * Decor images for each layer. After loadSetDecors, index 0 holds null and the loaded images
     * follow in file-number order, with numbers whose file is missing left out. A vector position
     * therefore need not match a file number.
     */
    private static Vector     vecSetDecorsMiddle = new Vector();
    private static Vector     vecSetDecorsTop = new Vector();
    /**
     * Wrapped lines set by prepareMultiLineText and read by the text painters and by
     * getInstructionsHeight.
     */
    static Vector             vecMultipleLines = new Vector();
    
    /**
     * When true, the next paintMenuBackground redraws the tiled pattern into the backbuffer and
     * then clears this flag; setting it true again forces another redraw.
     */
    public static boolean     bPrepareMenuBackground = true;
    /**
     * iInstrOffsetY is a vertical offset added to the first instruction line. iInstrOffTotal is
     * the content height that paintInstructions measured on its last call, independent of that
     * offset.
     */
    public static int         iInstrOffsetY = 0;
    public static int         iInstrOffTotal = 0;
    
    /**
     * Loads the graphics of the active act's set. It first releases the previous set, so it can be
     * called again when the act changes without holding two sets at once.
     */
    public static void loadGameSetResources()
    {
        DebugOutput.traceIn(100, "Resources", "loadGameSetResources()");        
        Resources.releaseGameSetResources();
        // --- parallax layer
        Image.setImageConfig(Bitmap.Config.ARGB_8888);
        // The far background layer is decoded in ARGB_8888, and the default is restored before the
        // other layers load.
        Resources.pImgLayerBack = Resources.createImage(Resources.getSetResName("lrbck.png"));
        Image.setImageConfig(Bitmap.Config.ARGB_4444);
        // --- layers 
        Resources.pImgLayerBottom = Resources.createImage(Resources.getSetResName("lrb.png"));
        // The tile size equals the image size, so each layer image is a single tile, and filling
        // the ten cells of the row with tile 1 repeats the image ten times side by side.
        Resources.pLayerBottom = new TiledLayer(10, 1,
                                                Resources.pImgLayerBottom, 
                                                Resources.pImgLayerBottom.getWidth(), 
                                                Resources.pImgLayerBottom.getHeight());
        Resources.pLayerBottom.fillCells(0, 0, 10, 1, 1);
        Resources.pImgLayerMiddle = Resources.createImage(Resources.getSetResName("lrm.png"));
        Resources.pImgLayerTop = Resources.createImage(Resources.getSetResName("lrt.png"));
        Resources.pLayerMiddle = new TiledLayer(10, 1,
                                                Resources.pImgLayerMiddle, 
                                                Resources.pImgLayerMiddle.getWidth(), 
                                                Resources.pImgLayerMiddle.getHeight());
        Resources.pLayerMiddle.fillCells(0, 0, 10, 1, 1);
        Resources.pLayerTop = new TiledLayer(10, 1,
                                             Resources.pImgLayerTop, 
                                             Resources.pImgLayerTop.getWidth(), 
                                             Resources.pImgLayerTop.getHeight());
        Resources.pLayerTop.fillCells(0, 0, 10, 1, 1);
        //--- decors
        Resources.loadSetDecors();
        // Act 1 uses a flower and act 2 a leaf; any other act leaves pSprGameFlower null, because
        // the release at the start cleared it.
        if (Resources.iActiveAct == 1)
        {
            Resources.pSprGameFlower = new
               Sprite(Resources.createImage("/gam_flower.png"), 1, 1);
        }
        if (Resources.iActiveAct == 2)
        {
            Resources.pSprGameFlower = new 
               Sprite(Resources.createImage("/gam_leaf.png"), 1, 1);
        }
        System.gc();
        DebugOutput.traceOut(100, "Resources", "loadGameSetResources()");        
    }

    /**
     * Builds "dc" + layer prefix + number + ".png" and resolves it through getSetResName, so "m"
     * and 3 in act 1 give "/s1dcm3.png". The Image is constructed directly rather than through
     * createImage, so decor paths carry no resolution folder.
     */
    private static Image loadSetDecor(String strLayerPrefix, 
                                      int iDecorIdx)
    {
        DebugOutput.traceIn(100, "Resources", "loadSetDecor()");        
        StringBuffer pStringBuffer = new StringBuffer(); 
        pStringBuffer.setLength(0);
        pStringBuffer.append("dc");
        pStringBuffer.append(strLayerPrefix);
        pStringBuffer.append(iDecorIdx);
        pStringBuffer.append(".png");
        DebugOutput.traceOut(100, "Resources", "loadSetDecor()");        
        return new Image(Resources.getSetResName(pStringBuffer.toString()));
    }
    
    /**
     * Rebuilds both decor vectors from scratch. Each gets the null entry at index 0, then the
     * images numbered 1 to MAX_DECORS that pass isLoaded; images that fail are not added.
     */
    private static void loadSetDecors()
    {
        DebugOutput.traceIn(100, "Resources", "loadSetDecors()");
        Image pTmpImg = null;
        // --- middle 
        Resources.vecSetDecorsMiddle.removeAllElements(); 
        // The null entry keeps real images at index 1 and above, which getDecorImg relies on when
        // it stops its scan before index 0.
        Resources.vecSetDecorsMiddle.addElement(null);
        for (int iDecor = 1;
                 iDecor <= MAX_DECORS;
                 iDecor++)
        {
            pTmpImg = loadSetDecor("m", iDecor);
            if (pTmpImg.isLoaded())
            {
                Resources.vecSetDecorsMiddle.addElement(pTmpImg);
            }
        }
        // --- top 
        Resources.vecSetDecorsTop.removeAllElements();        
        Resources.vecSetDecorsTop.addElement(null);
        for (int iDecor = 1;
                 iDecor <= MAX_DECORS;
                 iDecor++)
        {
            pTmpImg = loadSetDecor("t", iDecor);
            if (pTmpImg.isLoaded())
            {
                Resources.vecSetDecorsTop.addElement(pTmpImg);
            }
        }
        System.gc();
        DebugOutput.traceOut(100, "Resources", "loadSetDecors()");
    }

    /**
     * Finds a loaded decor by its name within the set folder. Layer 1 searches the middle vector;
     * any other value searches the top vector. The image's resource name is lowercased before it
     * is compared with "/" plus the argument, but the argument is not, so only a lowercase name
     * matches: "s1dcm3.png" finds "/s1dcm3.png". Returns null when no entry matches.
     */
    public static Image getDecorImg(int iDecorLayer,
                                    String strDecorResName)
    {
        DebugOutput.traceIn(100, "Resources", "getDecorImg(\""+strDecorResName+"\")");
        Vector vecDecImages = Resources.vecSetDecorsTop;
        if (iDecorLayer == 1)
        {
            vecDecImages = Resources.vecSetDecorsMiddle;
        }
        String strResPath = "/" + strDecorResName;
        DebugOutput.trace(100, "Resources", "vecSetDecorsTop = " + Resources.vecSetDecorsTop);        
        DebugOutput.trace(100, "Resources", "vecSetDecorsMiddle = " + Resources.vecSetDecorsMiddle);        
        DebugOutput.trace(100, "Resources", "vecDecImages = " + vecDecImages);        
        // index 0 holds a null placeholder
        for (int iDecor = vecDecImages.size()-1;
                 iDecor > 0;
                 iDecor--)
        {
            Image image = (Image) vecDecImages.elementAt(iDecor);
            if (image.getResourceName().toLowerCase().compareTo(strResPath) == 0)
            {
               DebugOutput.traceOut(100, "Resources", "getDecorImg()");
               return image;
            }
        }
        DebugOutput.traceOut(100, "Resources", "getDecorImg() : null");
        return null;
    }
    
    /**
     * The null checks let this run before any set was loaded, which is what loadGameSetResources
     * does on its first call. The TiledLayers are only dropped, and the images beneath them are
     * released one by one.
     */
    public static void releaseGameSetResources()
    {
        DebugOutput.traceIn(100, "Resources", "releaseGameSetResources()");
        if (Resources.pImgLayerBack != null) 
           Resources.pImgLayerBack.release();
        Resources.pImgLayerBack = null;
        Resources.pLayerBottom = null;
        Resources.pLayerMiddle = null;
        Resources.pLayerTop = null;
        if (Resources.pImgLayerBottom != null) 
           Resources.pImgLayerBottom.release();
        Resources.pImgLayerBottom = null;
        if (Resources.pImgLayerMiddle != null) 
           Resources.pImgLayerMiddle.release();
        Resources.pImgLayerMiddle = null;
        if (Resources.pImgLayerTop != null) 
           Resources.pImgLayerTop.release();
        Resources.pImgLayerTop = null;
        if (Resources.pSprGameFlower != null) 
           Resources.pSprGameFlower.releaseWithImage();
        Resources.pSprGameFlower = null;
        System.gc();
        DebugOutput.traceOut(100, "Resources", "releaseGameSetResources()");
    }
    
    //--- left and right button paint
    public static void paintLeftButton(Graphics g, int iIconIdx)
    {
        // Draws the given function icon frame in the bottom-left corner. The clip is first reset
        // to the whole screen, so a narrower clip, such as the one paintMenuTable leaves, cannot
        // cut the button off.
        int iW = Resources.pSprMenuFncIcons.getWidth();
        int iH = Resources.pSprMenuFncIcons.getHeight();
        int iX = 0;
        int iY = iScreenH - iH; 
        g.setClipRegion(0, 0, iScreenW, iScreenH);
        Resources.pSprMenuFncIcons.setFrame(iIconIdx);
        Resources.pSprMenuFncIcons.setPosition(iX, iY);
        Resources.pSprMenuFncIcons.paint(g);
    }    
    
    /**
     * Hit test for the bottom-left button: true when y is at or below the icon's top edge and x
     * lies between 0 and the icon width inclusive; y has no lower limit. With a 64x64 icon on
     * 800x480, any point with y >= 416 and x <= 64 counts.
     */
    public static boolean pressedLeftButton(int iPointerX, int iPointerY)    
    {
        boolean bPressed = false;
        System.out.println("pressedLeftButton?");
        int iW = Resources.pSprMenuFncIcons.getWidth();
        int iH = Resources.pSprMenuFncIcons.getHeight();
        int iX = 0;
        int iY = iScreenH - iH; 
        if (iPointerY >= iY)
        {
            if (iPointerX >= iX &&
                iPointerX <= iX + iW)
            {
                System.out.println("YES");
                bPressed = true;
            }
        }
        return bPressed;
    }
    
    /**
     * Works like paintLeftButton but is anchored to the bottom-right corner, at x = iScreenW minus
     * the icon width.
     */
    public static void paintRightButton(Graphics g, int iIconIdx)
    {
        int iW = Resources.pSprMenuFncIcons.getWidth();
        int iH = Resources.pSprMenuFncIcons.getHeight();
        int iX = iScreenW - iW;
        int iY = iScreenH - iH; 
        g.setClipRegion(0, 0, iScreenW, iScreenH);
        Resources.pSprMenuFncIcons.setFrame(iIconIdx);
        Resources.pSprMenuFncIcons.setPosition(iX, iY);
        Resources.pSprMenuFncIcons.paint(g);
    }
    
    /**
     * Hit test for the bottom-right button: y must lie within the icon's rows, inclusive, and x at
     * or right of its left edge. For a 64x64 icon on 800x480 that means x >= 736 and 416 <= y <=
     * 480.
     */
    public static boolean pressedRightButton(int iPointerX, int iPointerY)    
    {
        boolean bPressed = false;
        System.out.println("pressedRightButton?");
        int iW = Resources.pSprMenuFncIcons.getWidth();
        int iH = Resources.pSprMenuFncIcons.getHeight();
        int iX = iScreenW - iW;
        int iY = iScreenH - iH; 
        if (iPointerY >= iY && iPointerY <= iY + iH)
        {
            if (iPointerX >= iX)
            {
                System.out.println("YES");
                bPressed = true;
            }
        }
        return bPressed;
    }
    
    /**
     * Splits the text into lines that fit iPageWidth using Texts.separateText and replaces the
     * stored lines with the result.
     */
    public static void prepareMultiLineText(String strText,
                                            int iPageWidth)
    {
        Resources.vecMultipleLines = Texts.separateText(strText, iPageWidth);
    }
    
    /**
     * Centres the stored lines on the screen: each line horizontally, and the block vertically,
     * shifted by iDspY. The block is two lines taller than the text, leaving one blank line above
     * and below. With a 20-pixel font, three lines and a 480-pixel screen, iHeight is 100, the
     * block starts at 190 + iDspY and the first line at 210 + iDspY.
     */
    public static void paintMultilineTextInTable(Graphics g,
                                                 int iDspY)
    {
        int iLineItemH = Texts.getFontHeight();
        int iSize = Resources.vecMultipleLines.size();
        int iHeight = iLineItemH * (iSize + 2);
        int iTextMarginX = Resources.iScreenW / 10;
        String strText = null;
        int iPosY = (Resources.iScreenH - iHeight) / 2 + iDspY;
        int iBottomY = iPosY + iHeight;
        int iPosX = 0;
        int iItemW = 0;
        // This skips the top margin: (iHeight - iSize * iLineItemH) / 2 equals one line height.
        iPosY += (iHeight - (iSize * iLineItemH))/2;
        for (int iLine = 0; iLine < iSize; iLine++)
        {
            strText = (String)Resources.vecMultipleLines.elementAt(iLine);
            iItemW = Texts.getTextWidth(strText);
            iPosX = (Resources.iScreenW - iItemW) / 2;
            Texts.drawTextAtPos(g, iPosX, iPosY, strText);
            iPosY += iLineItemH;
        }        
    }
    
    /**
     * Redraws the tiled menu background into the backbuffer only when bPrepareMenuBackground is
     * set, and copies the backbuffer to the screen on every call; loadInitialResources must have
     * run so the backbuffer exists.
     */
    public static void paintMenuBackground(Graphics g)
    {
        if (Resources.bPrepareMenuBackground)
        {
            Resources.bPrepareMenuBackground = false;
            Graphics pTmpG =  Resources.pImgBackbuffer.getGraphics();
            Resources.fillRectWithTiles(pTmpG, Resources.pImgMenuTile,
                                        0, 0, iScreenW, iScreenH);
        }
        Resources.pImgBackbuffer.drawAtPoint(g, 0, 0);
    }
    
    /**
     * Table and arrow positions written by paintMenuTable; the arrow fields are updated only when
     * an arrow is requested. paintInstructions reads iTableTopPosY, so within a frame the table
     * must be painted before the instructions.
     */
    public static int iTableTopPosY = 0;
    public static int iTableHeight = 0;
    public static int iArrowTopPosY = 0;
    public static int iArrowBottomPosY = 0;
    public static int iArrowPosX = 0;
    
    /**
     * Draws a framed table of the given height, centred on the screen, from the three frames of
     * pSprMenuTable: 0 the top, 1 a repeatable middle, 2 the bottom. While bAnimating only the
     * frame is drawn; pipes, title, selector and arrows appear only when it is false. On return
     * the clip is left set to the table region, so the caller's content stays inside it.
     */
    public static void paintMenuTable(Graphics g, 
                                      MenuSystem pMenuSystem,
                                      int iHeight,
                                      boolean bAnimating,
                                      boolean bShowSelector,
                                      boolean bShowArrowUp,
                                      boolean bShowArrowDown,
                                      boolean bShowPipes,
                                      boolean bShowTitle)
    {
        final int iTablePartW = Resources.pSprMenuTable.getWidth();
        final int iTablePartH = Resources.pSprMenuTable.getHeight();
        final int iTablePartH2 = iTablePartH / 2;
        final int iPartOffset = iTablePartH / 3 * 2;
        int iPosX = (Resources.iScreenW - iTablePartW) / 2;
        int iPosY = (Resources.iScreenH - iHeight) / 2;
        Resources.iTableTopPosY = iPosY;
        Resources.iTableHeight = iHeight;
        int iPipesPosX = 0;
        int iPipesPosY = 0;        
        int iTitlePosX = 0;
        int iTitlePosY = 0;        
        //--- table too low for a middle part: top and bottom halves only
        if (iHeight < iTablePartH * 2)
        {
            // Each half is clipped to half the height. The top frame hangs from the table top, and
            // the bottom frame is aligned so its lower edge meets the table's lower edge. With
            // 60-pixel parts and height 80, the top 40 and the bottom 40 pixels show.
            int iHeight2 = iHeight / 2;
            g.saveClipRegion();
            g.setClipRegion(0, iPosY, Resources.iScreenW, iHeight2);
            Resources.pSprMenuTable.setFrame(0);
            Resources.pSprMenuTable.setPosition(iPosX, iPosY);
            Resources.pSprMenuTable.paint(g);
            iPosY += iHeight2;
            g.setClipRegion(0, iPosY, Resources.iScreenW, iHeight2);
            Resources.pSprMenuTable.setFrame(2);
            Resources.pSprMenuTable.setPosition(iPosX, iPosY + iHeight2 - Resources.pSprMenuTable.getHeight());
            Resources.pSprMenuTable.paint(g);
            g.setClipRegion(0, Resources.iTableTopPosY, Resources.iScreenW, iHeight);
        }
        else
        {
            // The pipes sprite is centred on the table's top edge, and the title image on the
            // pipes' top edge.
            iPipesPosX = (Resources.iScreenW - Resources.pSprMenuPipes.getWidth()) / 2;
            iPipesPosY = iPosY - Resources.pSprMenuPipes.getHeight() / 2;
         
            iTitlePosX = (Resources.iScreenW - Resources.pImgMenuTitle.getWidth()) / 2;
            iTitlePosY = iPipesPosY - Resources.pImgMenuTitle.getHeight() / 2;
         
            // iTmpH is the height left for middle parts once the top and bottom frames are
            // counted.
            final int iTmpH = iHeight - iTablePartH * 2;
            if (!bAnimating && bShowPipes)
            {
               Resources.pSprMenuPipes.setFrame(0);
               Resources.pSprMenuPipes.setPosition(iPipesPosX, iPipesPosY);
               Resources.pSprMenuPipes.setVerticalFlip(false);
               Resources.pSprMenuPipes.paint(g);
            }            
            Resources.pSprMenuTable.setFrame(0);
            Resources.pSprMenuTable.setPosition(iPosX, iPosY);
            Resources.pSprMenuTable.paint(g);
            iPosY += iTablePartH;
            // The middle parts are rounded up to cover iTmpH; the clip hides the overshoot iDspY,
            // which is subtracted afterwards. With 60-pixel parts and height 250, iTmpH is 130,
            // two parts cover only 120, so three are drawn and iDspY is 50.
            int iMidlePartsCnt = iTmpH / iTablePartH;
            int iDspY = 0;
            if (iTablePartH * iMidlePartsCnt < iTmpH)
            {
                iMidlePartsCnt++;
                iDspY = iTablePartH * iMidlePartsCnt - iTmpH;
            }
            g.saveClipRegion();
            g.setClipRegion(iPosX, iPosY, iTablePartW, iTmpH);
            for (int iPart = 0;
            iPart < iMidlePartsCnt; 
            iPart++)
            {
                Resources.pSprMenuTable.setFrame(1);
                Resources.pSprMenuTable.setPosition(iPosX, iPosY);
                Resources.pSprMenuTable.paint(g);
                iPosY += iTablePartH;
            }
            // Pulling back by the overshoot makes the bottom frame end exactly at the table's
            // lower edge. In the example, top + 240 - 50 = top + 190, and the bottom frame spans
            // top + 190 to top + 250.
            iPosY -= iDspY;
            g.restoreClipRegion();        
            if (!bAnimating && bShowPipes)
            {
               // The mirrored pipes sprite is centred on the table's bottom edge.
               Resources.pSprMenuPipes.setPosition(iPipesPosX, 
                                                   iPosY + iTablePartH - Resources.pSprMenuPipes.getHeight() / 2);
               Resources.pSprMenuPipes.setVerticalFlip(true);
               Resources.pSprMenuPipes.paint(g);
            }            
            Resources.pSprMenuTable.setFrame(2);
            Resources.pSprMenuTable.setPosition(iPosX, iPosY + iTablePartH - Resources.pSprMenuTable.getHeight());
            Resources.pSprMenuTable.paint(g);
            //--- title and selector
            if (!bAnimating)
            {            
                if (bShowTitle)
                   Resources.pImgMenuTitle.drawAtPoint(g, 
                                                       iTitlePosX, 
                                                       iTitlePosY); 
                // Two selector copies sit at the vertical centre of the screen, each half a
                // selector width inside the table's left and right edges; the right one is
                // mirrored.
                if (bShowSelector)
                {
                    int iSelectorW = Resources.pSprMenuSelector.getWidth();
                    int iSelectorW2 = iSelectorW / 2;
                    int iSelectorH = Resources.pSprMenuSelector.getHeight();
                    int iSelectorPosY = (Resources.iScreenH - iSelectorH) / 2;
                    Resources.pSprMenuSelector.setHorizontalFlip(false);
                    Resources.pSprMenuSelector.setPosition(iPosX + iSelectorW2, 
                                                           iSelectorPosY);
                    Resources.pSprMenuSelector.paint(g);
                    Resources.pSprMenuSelector.setHorizontalFlip(true);
                    Resources.pSprMenuSelector.setPosition(iPosX + iTablePartW - iSelectorW - iSelectorW2, 
                                                           iSelectorPosY);
                    Resources.pSprMenuSelector.paint(g);
                }
                if (bShowArrowUp || bShowArrowDown)
                {
                    int iArrowW = Resources.pSprMenuArrows.getWidth();
                    int iArrowH = Resources.pSprMenuArrows.getHeight();
                    // The arrows sit a quarter part height inside the table's top and bottom edges
                    // and are centred horizontally; their positions are stored in the static
                    // fields.
                    Resources.iArrowTopPosY = Resources.iTableTopPosY + iTablePartH / 4;
                    Resources.iArrowBottomPosY = Resources.iTableTopPosY + 
                                                 iHeight -
                                                 iArrowH -
                                                 iTablePartH / 4;
                    Resources.iArrowPosX = (Resources.iScreenW - iArrowW) / 2;
                    if (bShowArrowUp)
                    {
                        Resources.pSprMenuArrows.setFrame(0);
                        Resources.pSprMenuArrows.setPosition(Resources.iArrowPosX, 
                                                             Resources.iArrowTopPosY);
                        Resources.pSprMenuArrows.paint(g);
                    }
                    if (bShowArrowDown)
                    {
                        Resources.pSprMenuArrows.setFrame(1);
                        Resources.pSprMenuArrows.setPosition(Resources.iArrowPosX, 
                                                             Resources.iArrowBottomPosY);
                        Resources.pSprMenuArrows.paint(g);
                    }
                }
            }
            // The final clip trims a quarter part height from the top and the bottom of the table:
            // with 60-pixel parts and height 250, it starts at top + 15 and is 220 pixels tall.
            g.setClipRegion(0, 
                            Resources.iTableTopPosY + iTablePartH2 / 2, 
                            Resources.iScreenW,
                            iHeight - iTablePartH2);
        }
    }

    /**
     * Tiles the image across the rectangle from its top-left corner; the clip cuts off the partial
     * tiles on the right and bottom, and the caller's clip is restored afterwards. The tile must
     * have a non-zero width and height, because the loops step by them.
     */
    public static void fillRectWithTiles(Graphics g,
                                  Image pImgTile,
                                  int iPosX,
                                  int iPosY,
                                  int iWidth,
                                  int iHeight)
    {
        g.saveClipRegion();
        g.clipRegion(iPosX, iPosY, iWidth, iHeight);
        int iTileW = pImgTile.getWidth();
        int iTileH = pImgTile.getHeight();
        int x = 0;
        int y = 0;
        for (x = 0; x < iWidth; x+=iTileW)
        {
            for (y = 0; y < iHeight; y+=iTileH)
            {
                pImgTile.drawAtPoint(g, iPosX + x, iPosY + y);
            }
        }
        g.restoreClipRegion();
    }
    
    /**
     * Draws the stored lines as scrollable instructions below the table's top arrow, starting at
     * iTableTopPosY plus the arrow height, a quarter table part and iInstrOffsetY. Lines that
     * begin with "#" carry icon codes; each code selects a sprite frame that is drawn before the
     * text and is stripped from the printed text. Only lines that overlap the current clip are
     * drawn, yet every line still advances the position, and the total height is stored in
     * iInstrOffTotal at the end.
     */
    public static void paintInstructions(Graphics g,
                                         boolean bCenter)
    {
        int iLineItemH = Texts.getFontHeight();
        int iSize = Resources.vecMultipleLines.size();
        int iPosX = Resources.iScreenW / 10;
        int iArrowH = Resources.pSprMenuArrows.getHeight() +
                      Resources.pSprMenuTable.getHeight() / 4;
        int iPosY = Resources.iTableTopPosY + iArrowH + 
                    Resources.iInstrOffsetY;
        String strText = null;
        int iItemW = 0;
        // Left margin for uncentred text: the table width minus half a part height, centred on the
        // screen.
        int iTextPosX = (Resources.iScreenW -
                        (Resources.pSprMenuTable.getWidth() - Resources.pSprMenuTable.getHeight() / 2)) / 2;
        int iFontH2 = Texts.getFontHeight()/2;
        Sprite pInstrIcons = null; 
        // Advancing half a line here and drawing each line at iPosY - iFontH2 makes the first
        // line's top edge fall exactly on the start position.
        iPosY += iLineItemH / 2;
        // iIndentResetDelay counts the pixels a tall touch icon still takes up. While it is
        // positive the x position is not reset, so the following lines keep the indent beside the
        // icon.
        int iIndentResetDelay = 0;
        int iClipTop = g.getClipRegionY();
        int iClipBottom = iClipTop + g.getClipRegionHeight();
        for (int iLine = 0; iLine < iSize; iLine++)
        {
            strText = (String)Resources.vecMultipleLines.elementAt(iLine);
            iItemW = Texts.getTextWidth(strText);
            if (iIndentResetDelay <= 0)
            {
                if (bCenter)
                   iPosX = (Resources.iScreenW - iItemW)/2;
                else
                   iPosX = iTextPosX;
            }
            iLineItemH = Texts.getFontHeight();
            //--- instruction buttons
            if (strText.startsWith("#"))
            {
                // The codes are tested in sequence, and each match strips its letters, so later
                // tests see only what is left. "#CSFire" selects shots frame 0, leaves "Fire" as
                // the text, and makes the line as tall as the shots sprite.
                strText = strText.substring(1);
                pInstrIcons  = null;
                // A new icon line ends any pending indent by jumping down past the rest of the
                // previous tall icon.
                if (iIndentResetDelay > 0)
                {
                   iPosY += iIndentResetDelay;
                   iIndentResetDelay = 0;
                }
                if (strText.startsWith("CS"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(0);
                    iLineItemH = pInstrIcons.getHeight();
                    strText = strText.substring(2);
                }
                else if (strText.startsWith("ES"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(3);
                    iLineItemH = pInstrIcons.getHeight();
                    strText = strText.substring(2);
                }
                else if (strText.startsWith("CL"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(1);
                    iLineItemH = pInstrIcons.getHeight();
                    strText = strText.substring(2);
                }
                else if (strText.startsWith("AS"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(2);
                    iLineItemH = pInstrIcons.getHeight();
                    strText = strText.substring(2);
                }
                // These codes are only recognised on a touch screen.
                if (MyApplication.bTouchScreen)
                {
                    if (strText.startsWith("LA"))
                    {
                        pInstrIcons = Resources.pSprMenuTouchNavi;
                        pInstrIcons.setHorizontalFlip(false);
                        // Touch icons set the indent delay to their height. A 60-pixel icon with a
                        // 20-pixel font keeps the next two lines indented, as the delay drops from
                        // 60 to 40, 20 and 0.
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(2);
                    }
                    if (strText.startsWith("RA"))
                    {
                        pInstrIcons = Resources.pSprMenuTouchNavi;
                        pInstrIcons.setHorizontalFlip(true);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(2);
                    }
                    if (strText.startsWith("TU"))
                    {
                        pInstrIcons = Resources.pSprMenuTouchButtons;
                        pInstrIcons.setFrame(0);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(2);
                    }
                    if (strText.startsWith("TF"))
                    {
                        pInstrIcons = Resources.pSprMenuTouchButtons;
                        pInstrIcons.setFrame(4);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(2);
                    }
                    if (strText.startsWith("TD"))
                    {
                        pInstrIcons = Resources.pSprMenuTouchButtons;
                        pInstrIcons.setFrame(2);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(2);
                    }
                    if (strText.startsWith("BACK"))
                    {
                        pInstrIcons = Resources.pSprMenuFncIcons;
                        pInstrIcons.setFrame(Resources.ICON_BACK);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(4);
                    }
                    if (strText.startsWith("ZOOM"))
                    {
                        pInstrIcons = Resources.pSprMenuFncIcons;
                        pInstrIcons.setFrame(Resources.ICON_ZOOM);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(4);
                    }
                    if (strText.startsWith("PORT"))
                    {
                        pInstrIcons = Resources.pSprMenuFncIcons;
                        pInstrIcons.setFrame(Resources.ICON_ROTATE);
                        iIndentResetDelay = pInstrIcons.getHeight();
                        strText = strText.substring(4);
                    }
                }
                // Single-character key codes pick frames of pSprMenuInstrButtons on any device: 1,
                // 3, 5 and 7 use the frame of the same number, * uses 10, # 11, l 12, r 13, d 14
                // and u 15.
                if (strText.startsWith("1"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(1);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("3"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(3);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("5"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(5);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("7"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(7);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("*"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(10);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("#"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(11);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("l"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(12);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("r"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(13);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("d"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(14);
                    strText = strText.substring(1);
                }
                if (strText.startsWith("u"))
                {
                    pInstrIcons = Resources.pSprMenuInstrButtons;
                    pInstrIcons.setFrame(15);
                    strText = strText.substring(1);
                }
                // The x position is reset for every icon line, even while an indent is pending;
                // iItemW still holds the width of the line as it was before its codes were
                // stripped.
                if (bCenter)
                   iPosX = (Resources.iScreenW - iItemW)/2;
                else
                   iPosX = iTextPosX;
                if (pInstrIcons != null)
                {
                    // The icon is drawn only when its rows overlap the clip, and only then does
                    // the text move right by the icon's width.
                    if (iPosY - iFontH2 + iLineItemH >= iClipTop &&
                        iPosY - iFontH2 < iClipBottom)
                    {
                        pInstrIcons.setPosition(iPosX, iPosY - iFontH2);
                        pInstrIcons.paint(g);
                        iPosX += pInstrIcons.getWidth();
                    }
                }
            }
            //--- text
            if (iPosY - iFontH2 + iLineItemH >= iClipTop &&
                iPosY - iFontH2 < iClipBottom)
            {
                Texts.drawTextAtPos(g, iPosX, iPosY - iFontH2, strText);
            }
            // The position advances by the line height: the shots sprite height for shot lines,
            // the font height otherwise.
            iPosY += iLineItemH;
            if (iIndentResetDelay > 0)
            {
                iIndentResetDelay -= iLineItemH;
            }
        }
        // Adds padding of twice the last line height plus one and a half font heights, then stores
        // the height measured from the content start, leaving out the scroll offset, the table top
        // and the arrow area.
        iPosY += (iLineItemH + iFontH2) * 2 + iFontH2;
        Resources.iInstrOffTotal = iPosY - 
                                   Resources.iInstrOffsetY -
                                   Resources.iTableTopPosY -
                                   iArrowH;
    }

    /**
     * Estimates the height of the instruction block from the stored lines without drawing. Each
     * line adds the font height, unless a code on it selects a sprite whose height is used
     * instead. The shot codes CS, ES, CL and AS behave as in paintInstructions. On touch screens
     * the single characters l, r, 1, 5, 7, * and # pick touch or function icons, while on other
     * screens the key codes only set a frame and keep the font height.
     */
    public static int getInstructionsHeight()
    {
        int iLineItemH = Texts.getFontHeight();
        int iSize = Resources.vecMultipleLines.size();
        String strText = null;
        Sprite pInstrIcons = null; 
        int iRetVal = 0;
        for (int iLine = 0; iLine < iSize; iLine++)
        {
            strText = (String)Resources.vecMultipleLines.elementAt(iLine);
            iLineItemH = Texts.getFontHeight();
            //--- instruction buttons
            if (strText.startsWith("#"))
            {
                pInstrIcons  = Resources.pSprMenuInstrButtons;
                if (strText.startsWith("#CS"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(0);
                    iLineItemH = pInstrIcons.getHeight();
                }
                else if (strText.startsWith("#ES"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(3);
                    iLineItemH = pInstrIcons.getHeight();
                }
                else if (strText.startsWith("#CL"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(1);
                    iLineItemH = pInstrIcons.getHeight();
                }
                else if (strText.startsWith("#AS"))
                {
                    pInstrIcons = Resources.pSprMenuShots;
                    pInstrIcons.setFrame(2);
                    iLineItemH = pInstrIcons.getHeight();
                }
                else
                {
                    if (MyApplication.bTouchScreen)
                    {
                        if (strText.startsWith("#l"))
                        {
                            pInstrIcons = Resources.pSprMenuTouchNavi;
                            pInstrIcons.setHorizontalFlip(false);
                            iLineItemH = pInstrIcons.getHeight();
                            // On a touch screen a "#l" line also adds half its icon height, on top
                            // of the full height added at the end of the loop.
                            iRetVal += iLineItemH / 2;
                        }
                        if (strText.startsWith("#r"))
                        {
                            pInstrIcons = Resources.pSprMenuTouchNavi;
                            pInstrIcons.setHorizontalFlip(true);
                            iLineItemH = pInstrIcons.getHeight();
                        }
                        if (strText.startsWith("#1"))
                        {
                            pInstrIcons = Resources.pSprMenuTouchButtons;
                            pInstrIcons.setFrame(0);
                            iLineItemH = pInstrIcons.getHeight();
                        }
                        if (strText.startsWith("#5"))
                        {
                            pInstrIcons = Resources.pSprMenuTouchButtons;
                            pInstrIcons.setFrame(4);
                            iLineItemH = pInstrIcons.getHeight();
                        }
                        if (strText.startsWith("#7"))
                        {
                            pInstrIcons = Resources.pSprMenuTouchButtons;
                            pInstrIcons.setFrame(2);
                            iLineItemH = pInstrIcons.getHeight();
                        }
                        if (strText.startsWith("#*"))
                        {
                            pInstrIcons = Resources.pSprMenuFncIcons;
                            pInstrIcons.setFrame(Resources.ICON_BACK);
                            iLineItemH = pInstrIcons.getHeight();
                        }
                        if (strText.startsWith("##"))
                        {
                            pInstrIcons = Resources.pSprMenuFncIcons;
                            pInstrIcons.setFrame(Resources.ICON_ZOOM);
                            iLineItemH = pInstrIcons.getHeight();
                        }
                    }
                    else
                    {
                        // pInstrIcons was set to pSprMenuInstrButtons above, so these calls only
                        // change its frame, and the line height stays the font height.
                        if (strText.startsWith("#1"))
                        {
                            pInstrIcons.setFrame(1);
                        }
                        if (strText.startsWith("#3"))
                        {
                            pInstrIcons.setFrame(3);
                        }
                        if (strText.startsWith("#5"))
                        {
                            pInstrIcons.setFrame(5);
                        }
                        if (strText.startsWith("#7"))
                        {
                            pInstrIcons.setFrame(7);
                        }
                        if (strText.startsWith("#*"))
                        {
                            pInstrIcons.setFrame(10);
                        }
                        if (strText.startsWith("##"))
                        {
                            pInstrIcons.setFrame(11);
                        }
                        if (strText.startsWith("#u"))
                        {
                            pInstrIcons.setFrame(12);
                        }
                        if (strText.startsWith("#d"))
                        {
                            pInstrIcons.setFrame(13);
                        }
                        if (strText.startsWith("#l"))
                        {
                            pInstrIcons.setFrame(14);
                        }
                        if (strText.startsWith("#r"))
                        {
                            pInstrIcons.setFrame(15);
                        }
                        if (strText.startsWith("#q"))
                        {
                            pInstrIcons.setFrame(16);
                        }
                        if (strText.startsWith("#p"))
                        {
                            pInstrIcons.setFrame(17);
                        }
                    }
                }
            }
            iRetVal += iLineItemH;
        }
        // Closes with half of the last line's height. Three plain lines in a 20-pixel font give 60
        // + 10 = 70; with no lines the result is half the font height.
        iRetVal += iLineItemH / 2;
        return iRetVal;
    }
    
}
