/*
 * Supplies the game's localized texts and the bitmap fonts that measure and draw them. The public
 * iLanguage field picks the language branch that every text method takes. getString looks up short
 * fixed strings by id. getInstructions, getAbout, getLevelText and getCongratsText build longer
 * texts in the shared Resources.pStringBuffer, clearing it first and returning its toString()
 * result. separateText wraps such text into lines using the main font's widths, and narrows the
 * width for lines that carry '#' icon tags. The static initializer loads three fonts when the
 * class is first used, while the numbers font must be chosen with setNumbersFont before
 * getNumbersWidth or drawNumbersAtPos run.
 */
package sk.minotra.angrysoldiers;

import java.util.Vector;

import simple.debug.DebugOutput;
import simple.video.BitmapFont;
import simple.video.Graphics;

/**
 * All members are static, so the selected language and the loaded fonts are shared by every
 * caller.
 */
public class Texts {

    //Languages:
    public static final int LANG_ENGLISH = 0;
    public static final int LANG_DEUTSCH = 1;
    public static final int LANG_ESPANOL = 2;
    public static final int LANG_FRANCAIS = 3;
    public static final int LANG_TURKEY = 4;
    public static final int LANG_PORTUGUES = 5;

    /**
     * Compared only by equality in every text method, so the language ids just need to be
     * distinct. A value matching none of the six constants makes getString return "NAN" and makes
     * the buffer-built texts empty.
     */
    public static int iLanguage = LANG_ENGLISH;

    //Strings:
    public static final int ID_LOADING = 0;
    /**
     * String ids are the case labels of getString. Any other id leaves every switch without a
     * match and ends at the "NAN" result.
     */
    public static final int ID_ENABLE_SOUNDS = 6;
    public static final int ID_CONFIRMATION = 18;

    /**
     * Main font: every width, height and wrapping computation in this class uses it, not the
     * number fonts.
     */
    public static BitmapFont pBitmapFont = null;
    public static BitmapFont pIngameNumsFont = null;
    public static BitmapFont pMenuNumsFont = null;

    /**
     * Starts null and is read by getNumbersWidth and drawNumbersAtPos, so setNumbersFont must run
     * before them. Any BitmapFont may be set, not only the two number fonts loaded here.
     */
    public static BitmapFont pNumsFont = null;

    static {
        // Runs once, on the first use of the class, so Resources must already be able to create
        // images. The main font uses the full character table, while the two number fonts share
        // one digit table and each have their own width table.
        DebugOutput.traceIn(100, "Texts", "static");
        pBitmapFont = new BitmapFont(Resources.createImage("/fnt.png"), FontDef.caFontChar, FontDef.iaFontCharWidth, 0);
        pMenuNumsFont = new BitmapFont(Resources.createImage("/mnu_nums.png"), FontDef.caFontNumsChar, FontDef.iaMenuFontNumsCharWidth, 2);
        pIngameNumsFont = new BitmapFont(Resources.createImage("/fnt_nums.png"), FontDef.caFontNumsChar, FontDef.iaIngameFontNumsCharWidth, 0);
        DebugOutput.traceOut(100, "Texts", "static");
    }

    /**
     * Checks the language blocks one after another. In the matching block, an id without a case
     * falls out of the switch, and because no later block tests the same language, control reaches
     * "NAN". Example: with iLanguage = LANG_DEUTSCH, ID_CONFIRMATION gives "SIND SIE SICHER?",
     * while id 1 gives "NAN".
     */
    public static String getString(int iStrID) {
        if (iLanguage == LANG_ENGLISH) {
            switch (iStrID) {
                case ID_LOADING:
                    return "LOADING...";
                case ID_ENABLE_SOUNDS:
                    return "ENABLE SOUNDS?";
                case ID_CONFIRMATION:
                    return "ARE YOU SURE?";
            }
        }

        if (iLanguage == LANG_FRANCAIS) {
            switch (iStrID) {
                case ID_LOADING:
                    return "CHARGEMENT...";
                case ID_ENABLE_SOUNDS:
                    return "ALLUMER LA MUSIQUE?";
                case ID_CONFIRMATION:
                    return "ETES-VOUS SÛR?";
            }
        }

        if (iLanguage == LANG_ESPANOL) {
            switch (iStrID) {
                case ID_LOADING:
                    return "CARGANDO...";
                case ID_ENABLE_SOUNDS:
                    return "SONIDOS?";
                case ID_CONFIRMATION:
                    return "¿ESTÁ SEGURO?";
            }
        }
        if (iLanguage == LANG_DEUTSCH) {
            switch (iStrID) {
                case ID_LOADING:
                    return "LADEN...";
                case ID_ENABLE_SOUNDS:
                    return "MUSIK EINSCHALTEN?";
                case ID_CONFIRMATION:
                    return "SIND SIE SICHER?";
            }
        }

        if (iLanguage == LANG_TURKEY) {
            switch (iStrID) {
                case ID_LOADING:
                    return "YÜKLENİYOR...";
                case ID_ENABLE_SOUNDS:
                    return "SESLERI ETKINLEŞTIRMEK?";
                case ID_CONFIRMATION:
                    return "EMİN MİSİNİZ?";
            }
        }
        
        if (iLanguage == LANG_PORTUGUES) {
            switch (iStrID) {
                case ID_LOADING:
                    return "A CARREGAR...";
                case ID_ENABLE_SOUNDS:
                    return "LIGAR SONS?";
                case ID_CONFIRMATION:
                    return "VOCÊ TEM CERTEZA?";
            }
        }

        // Reached for any id that is not listed, and for any iLanguage outside the six constants.
        return "NAN";
    }

    /**
     * Measured in the main font's units. separateText measures with getCharsWidth on the same
     * font, so both give the same widths for the same characters.
     */
    public static final int getTextWidth(String sText) {
        return pBitmapFont.getTextWidth(sText);
    }

    /**
     * Replaces the font used by the two numbers methods. Each later call to those methods uses
     * whatever font was set last.
     */
    public static final void setNumbersFont(BitmapFont pFont) {
        pNumsFont = pFont;
    }

    public static final int getNumbersWidth(String sText) {
        return pNumsFont.getTextWidth(sText);
    }

    /**
     * Measures iLength characters starting at iOffset without building a String. separateText
     * calls it at each space or newline to test whether the run so far still fits.
     */
    public static final int getCharsWidth(char[] acText, int iOffset, int iLength) {
        return pBitmapFont.getCharsWidth(acText, iOffset, iLength);
    }

    /**
     * Height of one main-font line. separateText subtracts it from the icon delay for each line it
     * emits.
     */
    public static final int getFontHeight() {
        return pBitmapFont.getHeight();
    }

    public static void drawTextAtPos(Graphics pGraphics, int iPosX, int iPosY, String sText) {
        pBitmapFont.drawTextAtPos(pGraphics, iPosX, iPosY, sText);
    }

    public static void drawNumbersAtPos(Graphics pGraphics, int iPosX, int iPosY, String sText) {
        pNumsFont.drawTextAtPos(pGraphics, iPosX, iPosY, sText);
    }

    /**
     * Splits strText into lines no wider than iWidth where possible, breaking at spaces and at
     * each '\n'. At each space or newline it measures the characters from the current line start.
     * A space that still fits becomes the last good break, and a newline that fits ends the line.
     * When the run is too wide, the line is cut at the last good break, or, if there is none, the
     * over-wide run is emitted whole. Example with 10-pixel characters and width 50: "AB CD EF"
     * yields "AB", " CD" and "EF".
     */
    public static final Vector separateText(String strText, int iWidth) {
        char[] acText = strText.toCharArray();
        Vector vecResult = new Vector();
        // iWidth is narrowed by icon tags, and iFullWidth keeps the requested width so it can be
        // restored.
        int iFullWidth = iWidth;
        int iLineItemH = getFontHeight();
        // Narrowed height still to pass, in pixels. Each emitted line subtracts one font height
        // from it, and the full width returns once it drops to zero or below.
        int iWidthResetDelay = 0;

        int iLen = acText.length;
        int iStartIndex = 0;
        // Index of the last space at which the current line still fit. It equals iStartIndex right
        // after a newline ends a line. A value not past iStartIndex means no break point has been
        // recorded in the current line.
        int iLastOkIndex = 0;
        for (int i = 0; i < iLen; i++) {
            // A '#' followed by a known code marks an icon. The tag's characters stay in the
            // output line and count toward its width, but they are never taken as break points.
            // The characters at i+1 and i+2, and for the word tags up to i+4, are read before it
            // is known whether a tag is present. A later tag replaces the width and delay set by
            // an earlier one rather than adding to them.
            if (acText[i] == '#') {
                if ((acText[i + 1] == 'C' && acText[i + 2] == 'S')
                        || (acText[i + 1] == 'E' && acText[i + 2] == 'S')
                        || (acText[i + 1] == 'C' && acText[i + 2] == 'L')
                        || (acText[i + 1] == 'A' && acText[i + 2] == 'S')) {
                    // Shot icons shrink the width by the sprite's width for as many lines as the
                    // sprite is tall, starting with the line that holds the tag. Example: width
                    // 200, sprite 40 wide and 40 high, font 15 high. Lines are measured against
                    // 160 while the delay goes 40, 25, 10, -5, so after the third line ends the
                    // full 200 returns.
                    iWidth = iFullWidth - Resources.pSprMenuShots.getWidth();
                    iWidthResetDelay = Resources.pSprMenuShots.getHeight();
                    // Moves to the last code letter. The loop increment then steps past it, so the
                    // tag letters are never rescanned as text.
                    i += 2;
                    continue;
                } else if ((acText[i + 1] == 'L' && acText[i + 2] == 'A')
                        || (acText[i + 1] == 'R' && acText[i + 2] == 'A')) {
                    // Navigation icons, with the same narrowing rule using that sprite's size.
                    iWidth = iFullWidth - Resources.pSprMenuTouchNavi.getWidth();
                    iWidthResetDelay = Resources.pSprMenuTouchNavi.getHeight();
                    i += 2;
                    continue;
                } else if ((acText[i + 1] == 'T' && acText[i + 2] == 'U')
                        || (acText[i + 1] == 'T' && acText[i + 2] == 'F')
                        || (acText[i + 1] == 'T' && acText[i + 2] == 'D')) {
                    // Touch button icons (#TU, #TF, #TD), the tags that getInstructions places
                    // before the aiming and firing lines.
                    iWidth = iFullWidth - Resources.pSprMenuTouchButtons.getWidth();
                    iWidthResetDelay = Resources.pSprMenuTouchButtons.getHeight();
                    i += 2;
                    continue;
                } else if ((acText[i + 1] == 'B' && acText[i + 2] == 'A' && acText[i + 3] == 'C' && acText[i + 4] == 'K')
                        || (acText[i + 1] == 'Z' && acText[i + 2] == 'O' && acText[i + 3] == 'O' && acText[i + 4] == 'M')
                        || (acText[i + 1] == 'P' && acText[i + 2] == 'O' && acText[i + 3] == 'R' && acText[i + 4] == 'T')) {
                    // Four-letter word tags such as #BACK and #ZOOM. Their first letters match
                    // none of the two-letter codes above, so they reach this branch. Adding 4,
                    // plus the loop increment, skips all four letters.
                    iWidth = iFullWidth - Resources.pSprMenuFncIcons.getWidth();
                    iWidthResetDelay = Resources.pSprMenuFncIcons.getHeight();
                    i += 4;
                    continue;
                }
            }
            if (acText[i] == ' ' || acText[i] == '\n') {
                // The strict '<' means a run exactly as wide as iWidth counts as too wide. The
                // measured run includes any leading break space carried over from the previous
                // cut.
                if (getCharsWidth(acText, iStartIndex, i - iStartIndex) < iWidth) {
                    if (acText[i] == '\n') {
                        // A fitting newline always ends the line here, even if an earlier space
                        // was recorded. The newline itself is left out of the line.
                        vecResult.addElement(new String(acText, iStartIndex, i - iStartIndex));
                        iStartIndex = i + 1;
                        iLastOkIndex = iStartIndex;
                        // Ending a line uses up one font height of any icon narrowing.
                        if (iWidthResetDelay > 0) {
                            iWidthResetDelay -= iLineItemH;
                            if (iWidthResetDelay <= 0) {
                                iWidth = iFullWidth;
                            }
                        }
                    } else {
                        // Records the latest space that still fits. If a later space or newline
                        // overflows, the line is cut here.
                        iLastOkIndex = i;
                    }
                } else {
                    // Overflow with a recorded break: the line is cut at that space.
                    if (iLastOkIndex > iStartIndex) {
                        vecResult.addElement(new String(acText, iStartIndex, iLastOkIndex - iStartIndex));
                        if (acText[i] == '\n') {
                            // Stepping back makes the loop visit this newline again. It is then
                            // measured against the new line start and can still end that shorter
                            // line.
                            i--;
                        }
                        // The next line starts at the break space itself. Only the final split
                        // below skips that space. The next break is this space, or the newline.
                        iStartIndex = iLastOkIndex;
                        // After the i-- above, i + 1 is the newline's own index.
                        iLastOkIndex = acText[i] == ' ' ? i : i + 1;
                        if (iWidthResetDelay > 0) {
                            iWidthResetDelay -= iLineItemH;
                            if (iWidthResetDelay <= 0) {
                                iWidth = iFullWidth;
                            }
                        }
                    } else {
                        // No break recorded: the run from the start to this space or newline is
                        // wider than iWidth on its own. It is emitted whole rather than split
                        // inside a word, and the delimiter is dropped.
                        vecResult.addElement(new String(acText, iStartIndex, i - iStartIndex));
                        iStartIndex = i + 1;
                        iLastOkIndex = iStartIndex;
                        if (iWidthResetDelay > 0) {
                            iWidthResetDelay -= iLineItemH;
                            if (iWidthResetDelay <= 0) {
                                iWidth = iFullWidth;
                            }
                        }
                    }
                }
            }
        }

        // Flushes the text left after the last line emitted in the loop.
        if (iStartIndex < iLen) {
            // The rest goes out as one line when it has no break point or when it fits. Otherwise
            // it is cut once at the last good break, and unlike in the loop, that break space is
            // dropped. This single cut can leave the tail wider than iWidth. In the "AB CD EF"
            // example the rest " CD EF" is 60 wide, so it becomes " CD" and "EF".
            if (iLastOkIndex <= iStartIndex || getCharsWidth(acText, iStartIndex, acText.length - iStartIndex) < iWidth) {
                vecResult.addElement(new String(acText, iStartIndex, iLen - iStartIndex));
            } else {
                vecResult.addElement(new String(acText, iStartIndex, iLastOkIndex - iStartIndex));
                vecResult.addElement(new String(acText, iLastOkIndex + 1, acText.length - iLastOkIndex - 1));
            }
        }

        // Requests a garbage collection before returning. The char copy made at the start is no
        // longer referenced here.
        System.gc();
        return vecResult;
    }

    /**
     * Builds the help text for the current language in two passes over the languages. The first
     * pass adds the controls with touch icon tags. The second adds the shot types with shot icon
     * tags, then the menu descriptions. The tags #TU, #TD, #TF, #BACK, #ZOOM, #CS, #CL, #ES and
     * #AS are exactly the ones separateText narrows lines for. A language outside the six
     * constants yields an empty string.
     */
    public static String getInstructions() {
        // Clearing first discards whatever an earlier text method left in the shared buffer.
        Resources.pStringBuffer.setLength(0);

        if (iLanguage == LANG_ENGLISH) {
            Resources.pStringBuffer.append("TAP ITEMS TO SELECT. TAP OR DOUBLE TAP SCREEN TO DO DESIRED ACTION (AIM, SET FORCE, SHOOT, ZOOM)\n\n");
            Resources.pStringBuffer.append("SWIPE TO SCROLL\n\n");
            Resources.pStringBuffer.append("#TU AIM UP\n");
            Resources.pStringBuffer.append("#TD AIM DOWN\n");
            Resources.pStringBuffer.append("#TF SET FORCE AND FIRE, TRIGGER EFFECT OF SPECIAL AMMUNITION\n\n");
            Resources.pStringBuffer.append("#BACK RETURN VIEW TO THE TANK\n\n");
            Resources.pStringBuffer.append("#ZOOM TOGGLE ZOOM\n\n");
        }
        if (iLanguage == LANG_DEUTSCH) {
            Resources.pStringBuffer.append("TIPPE DIE GEWÄHLTEN ITEMS AN. TIPPE EINFACH, ODER DOPPELT DEN BILDSCHIRM FÜR DIE GEWÜNSCHTE AKTIVITÄT AN. (ZIELEN, SCHUSSKRAFT EINSTELLUNG, SCHIEßEN, ZOOM)\n\n");
            Resources.pStringBuffer.append("ZIEHEN SIE DEN FINGER AUF DEM BILDSCHIRM UM ZU SCROLLEN\n\n");
            Resources.pStringBuffer.append("#TU NACH OBEN ZIELEN\n");
            Resources.pStringBuffer.append("#TD NACH UNTEN ZIELEN\n");
            Resources.pStringBuffer.append("#TF SCHUSSSTÄRKE EINSTELLEN UND SCHIEßEN, SPEZIALMUNITION AKTIVIEREN\n\n");
            Resources.pStringBuffer.append("#BACK BILD ZURÜCK ZUM TANK\n");
            Resources.pStringBuffer.append("#ZOOM ZOOM KNOPFEN\n\n");
        }

        if (iLanguage == LANG_FRANCAIS) {
            Resources.pStringBuffer.append("APPUYEZ SUR LES ICONES POUR LES SÉLECTIONNER. APPUYEZ SUR L'ÉCRAN POUR EXÉCUTER UNE ACTION (CHOIX DE LA VISÉE, LA PUISSANCE ET L’ANGLE ET ACTIVER LE ZOOM)\n\n");
            Resources.pStringBuffer.append("GLISSEZ VOTRE DOIGT SUR L'ÉCRAN POUR DÉFILER\n\n");
            Resources.pStringBuffer.append("#TU VISEZ VERS LE HAUT\n");
            Resources.pStringBuffer.append("#TD VISEZ VERS LE BAS\n");
            Resources.pStringBuffer.append("#TF VALIDER LA SÉLECTION AU MENU, ACTIVER LES MUNITIONS SPÉCIALES EN JEU\n\n");
            Resources.pStringBuffer.append("#BACK REPOSITIONNER LA CAMÉRA AU CHAR DANS LE JEU\n");
            Resources.pStringBuffer.append("#ZOOM BOUTON DE ZOOM\n\n");
        }
        if (iLanguage == LANG_ESPANOL) {
            Resources.pStringBuffer.append("CON EL TOQUE SELECCIONAS EL ÍTEM ELEGIDO. TOQUE O\u00a0EL TOQUE DOBLE DE LA PANTALLA PARA LA ACTIVIDAD EXIGIDA  (APUNTA, CONFIGURA LA FUERZA DEL DISPARO, DISPARA, ACERCAMIENTO | ALEJAMIENTO)\n\n");
            Resources.pStringBuffer.append("PASE CON EL DEDO PARA DESPLAZARSE\n\n");
            Resources.pStringBuffer.append("#TU APUNTA HACIA ARRIBA\n");
            Resources.pStringBuffer.append("#TD APUNTA HACIA ABAJO\n");
            Resources.pStringBuffer.append("#TF CONFIGURA LA FUERZA Y EL DISPARO, EJECUTA LA FUNCIÓN DE LA MUNICIÓN ESPECIAL\n\n");
            Resources.pStringBuffer.append("#BACK VOLVER A\u00a0TENER LA PANORÁMICA DEL TANQUE\n");
            Resources.pStringBuffer.append("#ZOOM ALEJAMIENTO | ACERCAMIENTO DE LA PANORÁMICA\n\n");
        }
        if (iLanguage == LANG_PORTUGUES) {
            Resources.pStringBuffer.append("TOQUE PARA SELECIONAR OS ITENS DESEJADOS. TOQUE OU TOQUE DUPLO NA TELA PARA A ATIVIDADE DESEJADA (VISE, DEFINA A FORÇA DO TIRO, ATIRE, AFASTAMENTO | APROXIMAÇAO)\n\n");
            Resources.pStringBuffer.append("PASSE COM O DEDO PARA ROLAR\n\n");
            Resources.pStringBuffer.append("#TU VISE PARA CIMA\n");
            Resources.pStringBuffer.append("#TD VISE PARA BAIXO\n");
            Resources.pStringBuffer.append("#TF DEFINA A FORÇA DO TIRO E ATIRE, INICIE A FUNÇAO DE MUNIÇAO ESPECIAL\n\n");
            Resources.pStringBuffer.append("#BACK VOLTAR A VISTA PARA O TANQUE\n");
            Resources.pStringBuffer.append("#ZOOM AFASTAR | APROXIMAR A VISTA\n\n");
        }
        
        if (iLanguage == LANG_TURKEY) {
            Resources.pStringBuffer.append("SEÇILEN ÖGEYI SEÇMEK IÇIN DOKUNUN. GEREKEN AKTIVASYON IÇIN EKRANA TEK VEYA ÇIFT DOKUNUŞ (NIŞAN AL, ATEŞ ETME GÜCÜNÜ AYARLA, ATIŞ, YAKINLAŞTIRMA | UZAKLAŞTIRMA)\n\n");
            Resources.pStringBuffer.append("KAYDIRMAK IÇIN PARMAGINIZLA KAYDIRIN\n\n");
            Resources.pStringBuffer.append("#TU YUKARI DOGRU NIŞAN AL\n");
            Resources.pStringBuffer.append("#TD AŞAGIYA DOGRU NIŞAN AL\n");
            Resources.pStringBuffer.append("#TF ATIŞ VE GÜCÜ AYARLA, ÖZEL CEPHANENIN FONKSYONUNU ÇALIŞTIR\n\n");
            Resources.pStringBuffer.append("#BACK TANKI GÖRME GÖRÜŞÜMÜNE DÖNÜŞ\n");
            Resources.pStringBuffer.append("#ZOOM ÖRÜNÜMÜ UZAKLAŞTIRMA | YAKINLAŞTIRMA\n\n");
        }


        // Second pass, appended after the same language's controls, so both parts form one text in
        // this order.
        if (iLanguage == LANG_ENGLISH) {
            // A '#' followed by a newline matches no tag in separateText, so it is measured as
            // ordinary text and the newline ends that line.
            Resources.pStringBuffer.append("#\n");
            Resources.pStringBuffer.append("SHOTS TYPES\n\n");
            Resources.pStringBuffer.append("#CS CLASSIC SHOT\n");
            Resources.pStringBuffer.append("NO EXTRA FEATURES. STRONGER FIRE - STRONGER IMPACT.\n\n");
            Resources.pStringBuffer.append("#CL CLUSTER SHOT\n");
            Resources.pStringBuffer.append("PRESS FIRE IN AIR TO CREATE CLUSTER.\n\n");
            Resources.pStringBuffer.append("#ES EXPLODING SHOT\n");
            Resources.pStringBuffer.append("PRESS FIRE WHILE IN AIR TO EXPLODE.\n\n");
            Resources.pStringBuffer.append("#AS ANGLE SHOT\n");
            Resources.pStringBuffer.append("PRESS FIRE IN AIR TO CHANGE ITS TRAJECTORY.\n\n");
            Resources.pStringBuffer.append("MENU ITEMS DESCRIPTION\n");
            Resources.pStringBuffer.append("1. PLAY OR CONTINUE GAME\n BEGIN NEW OR CONTINUE PREVIOUSLY PAUSED GAME\n");
            Resources.pStringBuffer.append("2. INSTRUCTIONS\n AIM OF THE GAME, CONTROLS, DESCRIPTION OF THE MAIN MENU ITEMS\n");
            Resources.pStringBuffer.append("3. OPTIONS\n SET SOUND AND VIBRATION ON OR OFF\n");
            Resources.pStringBuffer.append("4. ABOUT\n GAME DEVELOPER, NAME OF THE GAME AND VERSION\n");
            Resources.pStringBuffer.append("5. QUIT\n EXIT GAME\n\n");
        }
        if (iLanguage == LANG_DEUTSCH) {
            Resources.pStringBuffer.append("#\n");
            Resources.pStringBuffer.append("BOMBENTYPE\n\n");
            Resources.pStringBuffer.append("#CS DIE NORMALBOMBE\n");
            Resources.pStringBuffer.append("KEINE SPEZIELL EIGENSCHAFTEN. JE STÄRKER DER SCHUSS IST, DESTO GRÖßER IST DER SCHADEN.\n\n");
            Resources.pStringBuffer.append("#CL DIE KASSETTENBOMBE\n");
            Resources.pStringBuffer.append("DRÜCKE AUF SCHIEßEN WÄHREND DES FLUGS UND DU ZERSCHMETTERST SIE.\n\n");
            Resources.pStringBuffer.append("#ES DIE EXPLOSIONSBOMBE\n");
            Resources.pStringBuffer.append("DRÜCKE AUF SCHIEßEN WÄHREND DES FLUGS UND SIE EXPLODIERT.\n\n");
            Resources.pStringBuffer.append("#AS DIE HALB LEITUNGSBOMBE\n");
            Resources.pStringBuffer.append("DRÜCKE AUF SCHIEßEN WÄHREND DES FLUGS UND DU ÄNDERST IHRE TRAJEKTORIE.\n\n");
            Resources.pStringBuffer.append("MENÜ ITEMS BESCHREIBUNG\n");
            Resources.pStringBuffer.append("1. SPIELEN, ODER IM SPIEL FORTSETZEN\n EIN NEUES SPIEL BEGINNEN, ODER DAS GESPEICHERTE SPIEL WEITER SPIELEN\n");
            Resources.pStringBuffer.append("2. INSTRUKTIONEN\n ZIEL DES SPIELS, STEUERUNG, HAUPT MENÜITEMS BESCHREIBUNG\n");
            Resources.pStringBuffer.append("3. EINSTELLUNGEN\n TON EIN | AUSSCHALTEN, VIBRATION EIN | AUSSCHALTEN\n");
            Resources.pStringBuffer.append("4. ÜBER DAS SPIEL\n SPIELAUTOR, SPIELTITEL UND SPIELVERSION\n");
            Resources.pStringBuffer.append("5. ENDE\n APPLIKATION AUSSCHALTEN\n\n");
        }
        if (iLanguage == LANG_FRANCAIS) {
            Resources.pStringBuffer.append("#\n");
            Resources.pStringBuffer.append("TIR TYPES\n\n");
            Resources.pStringBuffer.append("#CS DE TIR CLASSIQUE\n");
            Resources.pStringBuffer.append("DE TIR CLASSIQUE. PAS DE FONCTIONS SUPPLÉMENTAIRES. PLUS DE LA FORCE - PLUS D'IMPACT.\n\n");
            Resources.pStringBuffer.append("#CL DE TIR CLUSTER\n");
            Resources.pStringBuffer.append("APPUYEZ SUR TIRER DANS L'AIR POUR CRÉER LE CLUSTER.\n\n");
            Resources.pStringBuffer.append("#ES DU TIR EXPLOSIF\n");
            Resources.pStringBuffer.append("APPUYEZ SUR TIRER DANS L'AIR POUR EXPLOSER.\n\n");
            Resources.pStringBuffer.append("#AS DU TIR D'ANGLE\n");
            Resources.pStringBuffer.append("APPUYEZ SUR TIRER DANS L'AIR POUR CHANGER LA TRAJECTOIRE DU TIR.\n\n");
            Resources.pStringBuffer.append("DESCRIPTION DES OBJETS DU MENU \n");
            Resources.pStringBuffer.append("1. JOUER OU CONTINUER LE JEU\n COMMENCER UN NOUVEAU JEU OU CONTINUER LE JEU EN PAUSE\n");
            Resources.pStringBuffer.append("2. INSTRUCTIONS\n BUT DU JEU, LES CONTRÔLES, LA DESCRIPTION DES ÉLÉMENTS DU MENU PRINCIPAL\n");
            Resources.pStringBuffer.append("3. PARAMETRES\n ACTIVER | DÉSACTIVER LE SON ET LA VIBRATION\n");
            Resources.pStringBuffer.append("4. A PROPOS\n DÉVELOPPEUR DU JEU, LE NOM DU JEU ET LA VERSION\n");
            Resources.pStringBuffer.append("5. QUITTER\n SORTIE DE L’APPLICATION\n\n");
        }
        if (iLanguage == LANG_ESPANOL) {
            Resources.pStringBuffer.append("#\n");
            Resources.pStringBuffer.append("TIRO TIPOS\n\n");
            Resources.pStringBuffer.append("#CS DE TIRO CLÁSICO\n");
            Resources.pStringBuffer.append("DE TIRO CLÁSICO. NO HAY CARACTERÍSTICAS ADICIONALES. MÁS FUERTE FUEGO - FUERTE IMPACTO.\n\n");
            Resources.pStringBuffer.append("#CL DE TIRO CLÚSTER\n");
            Resources.pStringBuffer.append("PULSE FUEGO EN EL AIRE PARA CREAR CLÚSTER.\n\n");
            Resources.pStringBuffer.append("#ES LA EXPLOSIÓN TIRO\n");
            Resources.pStringBuffer.append("PULSE FUEGO, MIENTRAS EN EL AIRE A PUNTO DE ESTALLAR.\n\n");
            Resources.pStringBuffer.append("#AS DE ÁNGULO DE DISPARO\n");
            Resources.pStringBuffer.append("PULSE FUEGO EN AIRE PARA CAMBIAR SU TRAYECTORIA.\n\n");
            Resources.pStringBuffer.append("DESCRIPCIÓN DE LOS ÍTEMS EN EL MENÚ\n");
            Resources.pStringBuffer.append("1. JUGAR O\u00a0SEGUIR JUGANDO EN EL JUEGO\n EMPEZAR JUEGO NUEVO O\u00a0CONTINUAR EN EL JUEGO PREVIAMENTE DETENIDO\n");
            Resources.pStringBuffer.append("2. INSTRUCCIONES\n OBJETIVO DEL JUEGO, EL CONTROL, DESCRIPCIÓN DE LOS ÍTEMS PRINCIPALES DEL MENÚ\n");
            Resources.pStringBuffer.append("3. CONFIGURACIÓN\n ACTIVAR O\u00a0DESACTIVAR EL SONIDO Y LA VIBRACIÓN\n");
            Resources.pStringBuffer.append("4. SOBRE EL JUEGO\n AUTOR DEL JUEGO, NOMBRE Y LA VERSIÓN DEL JUEGO\n");
            Resources.pStringBuffer.append("5. FIN\n APAGAR LA APLICACIÓN\n\n");

        }
        
        if (iLanguage == LANG_PORTUGUES) {
            Resources.pStringBuffer.append("#\n");
            Resources.pStringBuffer.append("TIPOS DE TIRO\n\n");
            Resources.pStringBuffer.append("#CS TIRO CLÁSSICO\n");
            Resources.pStringBuffer.append("TIRO CLÁSSICO. NAO HÁ RECURSOS EXTRAS. MAIS FORTE - FOGO FORTE IMPACTO.\n\n");
            Resources.pStringBuffer.append("#CL TIRO CLUSTER\n");
            Resources.pStringBuffer.append("PRESSIONE INCENDIO NO AR PARA CRIAR CLUSTER.\n\n");
            Resources.pStringBuffer.append("#ES EXPLODINDO TIRO\n");
            Resources.pStringBuffer.append("PRESSIONE FOGO, ENQUANTO NO AR PARA EXPLODIR.\n\n");
            Resources.pStringBuffer.append("#AS ÂNGULO DE TIRO\n");
            Resources.pStringBuffer.append("PRESSIONE FOGO NO AR PARA MUDAR SUA TRAJETÓRIA.\n\n");
            Resources.pStringBuffer.append("DESCRIÇAO DOS ITENS NO MENU\n");
            Resources.pStringBuffer.append("1. JOGAR OU CONTINUAR A JOGAR\n COMEÇAR DE NOVO OU CONTINUAR O JOGO ANTERIORMENTE SUSPENSO\n");
            Resources.pStringBuffer.append("2. INSTRUÇOES\n OBJETIVO DO JOGO, CONTROLE, DESCRIÇAO DOS ITENS PRINCIPAIS DO MENU\n");
            Resources.pStringBuffer.append("3. DEFINIÇOES\n LIGAR OU DESLIGAR SOM E VIBRAÇOES\n");
            Resources.pStringBuffer.append("4. SOBRE O JOGO\n O AUTOR DO JOGO, NOME E VERSAO DO JOGO\n");
            Resources.pStringBuffer.append("5. FIM\n DESLIGAR APLICAÇAO\n\n");

        }
        
        if (iLanguage == LANG_TURKEY) {
            Resources.pStringBuffer.append("#\n");
            Resources.pStringBuffer.append("ATIŞ TÜRLERI\n\n");
            Resources.pStringBuffer.append("#CS KLASIK ATIŞ\n");
            Resources.pStringBuffer.append("KLASIK ATIŞ. HIÇBIR EKSTRA ÖZELLIKLER. GÜÇLÜ YANGIN - GÜÇLÜ ETKISI.\n\n");
            Resources.pStringBuffer.append("#CL KÜME SHOT\n");
            Resources.pStringBuffer.append("KÜME OLUŞTURMAK IÇIN HAVAYA ATEŞ BASIN.\n\n");
            Resources.pStringBuffer.append("#ES ATIŞ PATLAYAN\n");
            Resources.pStringBuffer.append("HAVA PATLAMAYA ISE ATEŞ BASIN.\n\n");
            Resources.pStringBuffer.append("#AS AÇI ÇEKIMI\n");
            Resources.pStringBuffer.append("YÖRÜNGESINI DEGIŞTIRMEK IÇIN HAVAYA ATEŞ BASIN.\n\n");
            Resources.pStringBuffer.append("MENÜDEKI ÖGELERIN AÇIKLAMASI\n");
            Resources.pStringBuffer.append("1. OYUNDA OYNAMAK VEYA DEVAM ETMEK\n YENI OYUNU BAŞLATMAK VEYA ÖNCEDEN DURDURULMUŞ OYUNDA DEVAM ETMEK\n");
            Resources.pStringBuffer.append("2. TALIMATLAR\n OYUN GÖREVI, KULLANMA, ANA MENÜ ÖGELERININ AÇIKLAMASI\n");
            Resources.pStringBuffer.append("3. AYARLAR\n SES VE TITREŞIMI KAPAMA VE AÇMA\n");
            Resources.pStringBuffer.append("4. OYUN HAKKINDA\n OYUN YAZARI, OYUNUN ISMI VE VERSYONU\n");
            Resources.pStringBuffer.append("5. SON\n UYGULAMANIN KAPANMASI\n\n");
        }


        return Resources.pStringBuffer.toString();
    }

    /**
     * Gives the same text for every language. It still goes through the shared buffer and replaces
     * its contents.
     */
    public static String getAbout() {
        Resources.pStringBuffer.setLength(0);
        Resources.pStringBuffer.append("SUPER ANGRY SOLDIERS\n");
        Resources.pStringBuffer.append("V 1.0.1\n");
        Resources.pStringBuffer.append("© SAMPLE STUDIO 2012\n");

        return Resources.pStringBuffer.toString();
    }

    /**
     * Returns a hint only for act 1 at levels 1, 2, 6, 9, 13, 20, 40 and 60. Every other act or
     * level gives null. For a listed level with a language outside the six constants, the result
     * is an empty string, not null. Each text ends with a space, so in separateText the last word
     * is followed by a delimiter that the loop itself measures.
     */
    public static String getLevelText(int iAct, int iLevel) {
        if (iAct == 1) {
            if (iLevel == 1) {
                Resources.pStringBuffer.setLength(0);
                if (iLanguage == LANG_ENGLISH) {
                    Resources.pStringBuffer.append("DESTROY ALL ALIENS IN THE LEVEL. YOU HAVE LIMITED AMMUNITION. ");
                }
                if (iLanguage == LANG_DEUTSCH) {
                    Resources.pStringBuffer.append("DAS ZIEL IST ALLE AUßERIRDISCHE IN EINER RUNDE ZU VERNICHTEN. DU HAST BEGRENZTE MUNITION. ");
                }
                if (iLanguage == LANG_ESPANOL) {
                    Resources.pStringBuffer.append("DESTRUIR TODOS LOS EXTRATERRESTRES DE LA RONDA. TIENES LA MUNICIÓN LIMITADA. ");
                }
                if (iLanguage == LANG_FRANCAIS) {
                    Resources.pStringBuffer.append("DÉTRUIRE TOUS LES EXTRATERRESTRES PRÉSENTENT DANS LE NIVEAU. LES PROJECTILES SONT EN QUANTITÉ LIMITÉE. ");
                }
                if (iLanguage == LANG_TURKEY) {
                    Resources.pStringBuffer.append("SENIN HEDEFIN TUR’DA BÜTÜN UZAYLILARI YOK ETMEKTIR. KISITLI CEPHANEYE SAHIPSIN. ");
                }
                if (iLanguage == LANG_PORTUGUES) {
                    Resources.pStringBuffer.append("DESTRUIR TODOS OS ALIENÍGENAS NA RODADA. A SUA MUNIÇAO É LIMITADA. ");
                }
                return Resources.pStringBuffer.toString();
            } else if (iLevel == 2) {
                Resources.pStringBuffer.setLength(0);
                if (iLanguage == LANG_ENGLISH) {
                    Resources.pStringBuffer.append("YOU WILL BE AWARDED UP TO THREE STARS BASED ON HOW MUCH DESTRUCTION YOU CAUSE. ");
                }
                if (iLanguage == LANG_DEUTSCH) {
                    Resources.pStringBuffer.append("JE MEHR SCHADEN DU VERURSACHST, DESTO WAHRSCHEINLICHER IST, DASS DU IN DER SCORE PERFEKTE DREI STERNE BEKOMMST. ");
                }
                if (iLanguage == LANG_ESPANOL) {
                    Resources.pStringBuffer.append("CUÁNTO MÁS DANO PRODUCES, TANTO MÁS PROBABILIDAD TENDRAS DE CONSEGUIR EN LA PUNTUACIÓN TRES ESTRELLAS PERFECTAS. ");
                }
                if (iLanguage == LANG_FRANCAIS) {
                    Resources.pStringBuffer.append("VOTRE RÉUSSITE EST REPRÉSENTÉE PAR DES ÉTOILES (DE UNE A TROIS). ");
                }
                if (iLanguage == LANG_TURKEY) {
                    Resources.pStringBuffer.append("NE KADAR ÇOK ZARAR YARATIRSAN OKADAR SKOR‘DA MÜKEMMEL ÜÇ YILDIZI KAZANMA IHTIMALINE SAHIPSINDIR. ");
                }
                if (iLanguage == LANG_PORTUGUES) {
                    Resources.pStringBuffer.append("QUANTO MAIS DANO OCORRIDO, MAIS PROVÁVEL É QUE VOCE VAI OBTER A PONTUAÇAO PERFEITA DE TRES ESTRELAS. ");
                }
                return Resources.pStringBuffer.toString();
            } else if (iLevel == 6) {
                Resources.pStringBuffer.setLength(0);
                if (iLanguage == LANG_ENGLISH) {
                    Resources.pStringBuffer.append("INTRODUCING CLUSTER SHOT. PRESS FIRE IN AIR TO CREATE CLUSTER. ");
                }
                if (iLanguage == LANG_DEUTSCH) {
                    Resources.pStringBuffer.append("WIR STELLEN IHNEN DIE KASSETTENBOMBE VOR. DRÜCKE AUF SCHIEßEN WÄHREND DES FLUGS UND DU ZERSCHMETTERST SIE. ");
                }
                if (iLanguage == LANG_ESPANOL) {
                    Resources.pStringBuffer.append("PRESENTACIÓN DE TIRO CLÚSTER. PULSE FUEGO EN EL AIRE PARA CREAR CLÚSTER. ");
                }
                if (iLanguage == LANG_FRANCAIS) {
                    Resources.pStringBuffer.append("PRÉSENTATION DE TIR CLUSTER. APPUYEZ SUR TIRER DANS L'AIR POUR CRÉER LE CLUSTER. ");
                }
                if (iLanguage == LANG_TURKEY) {
                    Resources.pStringBuffer.append("KÜME SHOT. KÜME OLUŞTURMAK IÇIN HAVAYA ATEŞ BASIN. ");
                }
                if (iLanguage == LANG_PORTUGUES) {
                    Resources.pStringBuffer.append("APRESENTANDO TIRO CLUSTER. PRESSIONE INCENDIO NO AR PARA CRIAR CLUSTER. ");
                }
                return Resources.pStringBuffer.toString();
            } else if (iLevel == 9) {
                Resources.pStringBuffer.setLength(0);
                if (iLanguage == LANG_ENGLISH) {
                    Resources.pStringBuffer.append("INTRODUCING EXPLODING SHOT. PRESS FIRE WHILE IN AIR TO EXPLODE. ");
                }
                if (iLanguage == LANG_DEUTSCH) {
                    Resources.pStringBuffer.append("WIR STELLEN IHNEN DIE EXPLOSIONSBOMBE VOR. DRÜCKE AUF SCHIEßEN WÄHREND DES FLUGS UND SIE EXPLODIERT. ");
                }
                if (iLanguage == LANG_ESPANOL) {
                    Resources.pStringBuffer.append("PRESENTACIÓN DE LA EXPLOSIÓN TIRO. PULSE FUEGO, MIENTRAS EN EL AIRE A PUNTO DE ESTALLAR. ");
                }
                if (iLanguage == LANG_FRANCAIS) {
                    Resources.pStringBuffer.append("PRÉSENTATION DU TIR EXPLOSIF. APPUYEZ SUR TIRER DANS L'AIR POUR EXPLOSER. ");
                }
                if (iLanguage == LANG_TURKEY) {
                    Resources.pStringBuffer.append("ATIŞ PATLAYAN TANITIMI. HAVA PATLAMAYA ISE ATEŞ BASIN. ");
                }
                if (iLanguage == LANG_PORTUGUES) {
                    Resources.pStringBuffer.append("APRESENTANDO EXPLODINDO TIRO. PRESSIONE FOGO, ENQUANTO NO AR PARA EXPLODIR. ");
                }
                return Resources.pStringBuffer.toString();
            } else if (iLevel == 13) {
                Resources.pStringBuffer.setLength(0);
                if (iLanguage == LANG_ENGLISH) {
                    Resources.pStringBuffer.append("INTRODUCING ANGLE SHOT. PRESS FIRE IN AIR TO CHANGE ITS TRAJECTORY. ");
                }
                if (iLanguage == LANG_DEUTSCH) {
                    Resources.pStringBuffer.append("WIR STELLEN IHNEN DEN HALB LEITUNGSBOMBE VOR. DRÜCKE AUF SCHIEßEN WÄHREND DES FLUGS UND DU ÄNDERST IHRE TRAJEKTORIE. ");
                }
                if (iLanguage == LANG_ESPANOL) {
                    Resources.pStringBuffer.append("PRESENTACIÓN DE ÁNGULO DE DISPARO. PULSE FUEGO EN AIRE PARA CAMBIAR SU TRAYECTORIA. ");
                }
                if (iLanguage == LANG_FRANCAIS) {
                    Resources.pStringBuffer.append("PRÉSENTANT DU TIR D'ANGLE. APPUYEZ SUR TIRER DANS L'AIR POUR CHANGER LA TRAJECTOIRE DU TIR. ");
                }
                if (iLanguage == LANG_TURKEY) {
                    Resources.pStringBuffer.append("AÇI ÇEKIMI TANITIMI. YÖRÜNGESINI DEGIŞTIRMEK IÇIN HAVAYA ATEŞ BASIN. ");
                }
                if (iLanguage == LANG_PORTUGUES) {
                    Resources.pStringBuffer.append("APRESENTANDO ÂNGULO DE TIRO. PRESSIONE FOGO NO AR PARA MUDAR SUA TRAJETÓRIA. ");
                }
                return Resources.pStringBuffer.toString();
            } else if (iLevel == 20 || iLevel == 40 || iLevel == 60) {
                Resources.pStringBuffer.setLength(0);
                if (iLanguage == LANG_ENGLISH) {
                    Resources.pStringBuffer.append("KEEP ON GOING, SOLDIER! ");
                }
                if (iLanguage == LANG_DEUTSCH) {
                    Resources.pStringBuffer.append("WEITER SO, SOLDAT! ");
                }
                if (iLanguage == LANG_ESPANOL) {
                    Resources.pStringBuffer.append("!SIGUE ASÍ! ");
                }
                if (iLanguage == LANG_FRANCAIS) {
                    Resources.pStringBuffer.append("CONTINUEZ COMME ÇA SOLDAT! ");
                }
                if (iLanguage == LANG_TURKEY) {
                    Resources.pStringBuffer.append("AFERIN, BÖYLE DEVAM ET! ");
                }
                if (iLanguage == LANG_PORTUGUES) {
                    Resources.pStringBuffer.append("CONTINUE ASSIM! ");
                }
                return Resources.pStringBuffer.toString();
            }

        }
        // Reached for any act other than 1 and for any level of act 1 that is not listed, without
        // touching the shared buffer.
        return null;
    }

    /**
     * Only act 3 has a closing text. Any other act returns null without touching the shared
     * buffer. For act 3 with a language outside the six constants, the result is an empty string.
     */
    public static String getCongratsText(int iAct) {
        String s = null;
        if (iAct == 3) {
            Resources.pStringBuffer.setLength(0);
            if (iLanguage == LANG_ENGLISH) {
                Resources.pStringBuffer.append("CONGRATULATIONS, YOU HAVE EXTERMINATED THE ALIENS AND SAVED THE PLANET. ");
            }
            if (iLanguage == LANG_DEUTSCH) {
                Resources.pStringBuffer.append("GRATULIERE! DU HAST ALLE AUßERIRDISCHE AUS DER MUTTER ERDE AUSGEROTTET. ");
            }
            if (iLanguage == LANG_ESPANOL) {
                Resources.pStringBuffer.append("!ENHORABUENA! !HAS EXTIRPADO A TODOS LOS EXTRATERRESTRES DE LA SUPERFICIE DE LA MADRE TIERRA! ");
            }
            if (iLanguage == LANG_FRANCAIS) {
                Resources.pStringBuffer.append("FÉLICITATION ! VOUS AVEZ EXTERMINÉ TOUS LES INTRUS DE LA SURFACE DE LA TERRE. ");
            }
            if (iLanguage == LANG_TURKEY) {
                Resources.pStringBuffer.append("TEBRIKLER! TOPRAK ANA'NIN YÜZEYINDEN TÜM UZAYLILARI YOK ETTIN ! ");
            }
            if (iLanguage == LANG_PORTUGUES) {
                Resources.pStringBuffer.append("PARABÉNS! VOCE DESTRUIU TODOS OS ALIENÍGENAS NA SUPERFÍCIE DA MAE TERRA! ");
            }
            s = Resources.pStringBuffer.toString();
        }
        return s;
    }
}
