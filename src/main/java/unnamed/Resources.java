/*
 * Holds shared static data: text tables per language, file paths per lesson, foot sprite
 * rectangles and mutable game state. Text arrays are indexed first by language in one fixed order,
 * English, Spanish, German, Italian, French, the order of languageNames, so a single language
 * number picks a row from every table. Initializers and static blocks run once at class load in
 * textual order. The state fields are plain public statics with no locking; MusicPlayer writes err
 * and errMsg from its catch blocks, including inside player callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Localized texts, lesson data and shared state.
 */
public final class Resources{
    
    /**
     * Indexed [language][lesson]: five language rows of four lesson names each; musicFiles
     * likewise holds four paths.
     */
    public static final String lessonNames[][] = new String[][]{{"Lesson 1","Lesson 2","Lesson 3","Lesson 4"},
                                                                {"Lección 1","Lección 2","Lección 3","Lección 4"},
                                                               { "Unterricht 1","Unterricht 2","Unterricht 3","Unterricht 4"},
                                                                {"Lezione 1", "Lezione 2","Lezione 3","Lezione 4"},
                                                                {"Leçon 1","Leçon 2","Leçon 3","Leçon 4"}};
    /**
     * One menu title per language.
     */
    public static final String menuTitle[] = new String[]{"Option","Opciones","Auswahl","Opzioni","Option"};
    /**
     * Indexed [language][item]; every row lists the same four entries in the same order, so an
     * item index means the same action in each language, e.g. [1][3] is the Spanish exit entry.
     */
    public static final String menuItems[][] = new String[][]{{"Replay","Lesson","Change Language","Exit"},{"Repetir","Lección","Cambiar la lengua","Salir"},
                                                                    {"Wiederspiel","Unterricht","Sprache wechseln","Auszugehen"},
                                                                        {"Replay","Lezione","Cambiare la lingua","Uscire"},
                                                                            {"Repasser","Leçon","Changement  de langue","Quitter"}};
    /**
     * One text file per language; the leading slash makes getResourceAsStream look them up from
     * the root, not from this class's package.
     */
    public static final String textFiles[] = new String[]{"/Text_en.txt","/Text_sp.txt","/Text_de.txt","/Text_it.txt","/Text_fr.txt"};
    
    /**
     * Blank finals, which Java requires to be assigned exactly once in a static initializer; the
     * first static block assigns them.
     */
    public static final String endLabels[],pauseLabels[],languageNames[],soundLabels[],onLabels[],offLabels[],changeLanguageLabels[],aboutLabels[],instructionLabels[],cameraLabels[];
    public static final String[] versionTexts={"TeldaNix version 1.0 2005 Nimbus Studio All rigths reverved. http://www.nimbus.example","TeldaNix versión 1.0 2005 Nimbus Studio Todos los derechos reservados. http://www.nimbus.example","TeldaNix version 1.0 2005 Nimbus Studio Alle Rechte vorbehalten. http://www.nimbus.example",
                                                "TeldaNix versione 1.0 2005 Nimbus Studio Tutti I diritti riservati. http://www.nimbus.example","TeldaNix version 1.0 2005 Nimbus Studio Tous droits réservés. http://www.nimbus.example"};
    /**
     * One help text per language, with \n breaks between paragraphs.
     */
    public static final String[] instructionTexts={"Select lessons one, two and three to learn the dance basic steps and face the last lesson to apply all the basic steps learned in just one dance. \n During each lesson, follow the feet and body movement showed in the respective screens complemented with textual advices. \n You can pause or exit/replay the lesson in any moment clicking the rigth and left keys respectively. \n Dance and enjoy!",
                                            "Elige las lecciones una,dos o tres para aprender los pasos básicos del baile y enfrentate a la lección final para aplicar todos los pasos básicos aprendidos en un solo baile. \n Durante cada lección, sigue el movimiento de los pies y del cuerpo mostrado en las ventanas respectivas complementado con consejos textuales. \n Puedes para o salir/reiniciar la lección en cualquier momento pulsando las teclas izquierda y derecha respectivamente. \n Baila y pasalo bien!",
                                            "Wähle den Unterricht eins, zwei oder drei aus, um die Grundtanzschritte zu lernen und stehe den letzten Unterricht gegenüber, um alle deine Kenntnisse in einem einzigen Tanz anzuwenden. \n Während des Unterrichts kannst du die Bewegung des Körpers und der Füsse mit Hilfe der Anweisungen im Display ausfüren. \n Um den Unterricht beenden oder neustarten bitte auf die linke oder rechte Taste klicken. \n Viel Spass beim Tanzen!",
                                            "Scegli le lezioni uno, due o tre per imparare i passi base del ballo e affronta l'ultima lezione per applicare tutti i passi base imparati in un solo ballo. \n Durante ogni lezione, segui il movimento dei piedi e del corpo mostrato nelle rispettive schermate, accompagnato da consigli testuali. \n Puoi mettere in pausa o uscire/ripetere la lezione in qualsiasi momento premendo rispettivamente i tasti sinistro e destro. \n Balla e divertiti!",
                                            "Selectionnez votre leçon: 1,2 et 3 pour apprendre les pas basiques de la danse et à la dernière leçon applique tous les pas appris en une seule danse. \n pendant chaque leçon; suivez les mouvements des pieds et du corps qui sont montrés dans leurs écrans respectifs en suivant les instructions. \n Vous pouvez faire une pause; quitter ou refaire une leçon à tout moment en cliquant sur les touches de droite et de gauche. \n Dansez et amusez vous bien!"};

    public static int selector;
    public static int choicer;
    public static int selectorSub;
    public static int step;
    public static int steps;
    public static int animationFrame;
    /**
     * Set together by MusicPlayer whenever one of its player calls throws; errMsg keeps only the
     * latest exception's text, and no code here clears err.
     */
    public static boolean err;
    public static String errMsg;
    public static String notice;
    public static int tick;
    /**
     * Set by DanceCanvas.loadConfig: the dance box size and place, the cells per row and column
     * of a dance sheet, and the number of sheets.
     */
    public static int MOVING_IMAGE_HEIGHT, MOVING_IMAGE_WIDTH, MOVING_IMAGE_X, MOVING_IMAGE_Y;
    public static int danceColumns, danceRows, danceFiles;
    public static int backgroundColor;
    public static int textColor;
    public static int highlightColor;
    /**
     * Built at class load from the default font's face, bold and small; every user shares this one
     * Font object.
     */
    public static final Font menuFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Each foot sprite's place in its sheet (x, y, width, height), by sprite number - 1. Each
     * table holds 28 entries.
     */
    public static final int[] FOOT_SPRITE_X = {3,32,53,78,105
                                        ,4,27,55,78,104
                                        ,1,29,52,77,4
                                        ,59,87,4,45
                                        ,87,3,45,101,2
                                        ,45,87,45,87};

    /**
     * Read with the same index as FOOT_SPRITE_X, so all four tables must stay aligned; for sprite
     * 3, index 2 gives x 53, y 6, width 18, height 20.
     */
    public static final int[] FOOT_SPRITE_Y = {4,21,6,4,20
                                            ,48,46,46,62,62
                                            ,87,90,91
                                            ,89,0,4,3,29,27
                                            ,32,52,55,53,77
                                            ,78,78,104,105};
    /**
     * Widths and heights both range from 12 to 36.
     */
    public static final int[] FOOT_SPRITE_WIDTH = {20,12,18,20,14
                                            ,18,20,20,18,18
                                            ,22,22,22
                                            ,24,36,20,36
                                            ,32,36,18,32,36
                                            ,20,36,20,36,20,20};

    public static final int[] FOOT_SPRITE_HEIGHT = {36,18,20,36,20
                                        ,20,36,36,20,20
                                        ,36,32,32
                                        ,36,22,18,20
                                        ,22,20,12,22,20,18,24,18
                                        ,20,18,14};

    /**
     * One music path per lesson; MusicPlayer opens such paths with getResourceAsStream, so each
     * must name a resource at the root.
     */
    public static final String musicFiles[] = new String[]{"/funkylesson.mid","/funkylesson2.mid","/funkylesson3.mid","/funkylesson4.mid"};
    static{
         // Every array here has five entries in languageNames order; a shorter one would make
         // indexing by a language number throw.
         pauseLabels = new String[]{"Pause","Pausa","Pause","Pausa","Pause"};
         endLabels = new String[]{"end","Fin","Ende","Finne","Fin"};
         languageNames = new String[]{"English","Spanish","Deutsch","Italian","French"};
         soundLabels = new String[]{"Sound","Sonido","Ton","Suono","Son"};
         onLabels = new String[]{"On","Si","Auf","On","On"};
         offLabels = new String[]{"Off","No","Aus","Off","Off"};
         changeLanguageLabels = new String[] {"Change Language","Cambiar la lengua","Sprache wechseln","Cambiare la lingua","Changement  de langue"};
         aboutLabels = new String[]{"About TeldaNix","Acerca del TeldaNix","Über Dance Star","Info su TeldaNix","ö Propos de Danse Star"};
         instructionLabels = new String[]{"Instruction","Instrucciones","Anweisungen","Istruzioni","Instruction"};
         cameraLabels = new String[]{"Camera","Camera","Camera","Camera","Camera"};
         String[] discard={"Do you want to exit?","¿Desea salir?","Möchten Sie beenden?","Vuoi uscire?","voulez vous quitter?"};
        }
    static{
        // The numeric and boolean fields restate Java's defaults, so this block mainly sets notice
        // and the colors.
        animationFrame = 0;
        err = false;
        selector = 0;
        choicer = 0;
        selectorSub = 0;
        step=0;
        steps=0;
        tick = 0;
        // No lesson MIDI parsed yet; the error screen shows this line.
        notice = "Event Size = 0";

        // Colors packed as 0x00RRGGBB; text and highlight start with the same value.
        backgroundColor = 0x00663399;
        textColor = 0x00FFFFFF;
        highlightColor = 0x00FFFFFF;
    }
    
}
