/*
 * Keeps application-wide settings as static mutable fields, so every class reads and writes the
 * same values without an instance. Most fields are paired with a String constant that names that
 * setting as a key. SETTINGS_TM_VERSION has no matching field. _sPath has no key. The two
 * TestoMemo3 flags share one key. _sTheme and _tDateSave start as null, and the other fields carry
 * the defaults declared here.
 */
package alsara.testomemo;

import java.util.Date;

public class TSettings
{

public static final String SETTINGS_TM_VERSION = "VERSION";
public static String  _sTheme;
public static final String SETTINGS_THEME = "THEME";

/**
 * Discreet mode and its replacement notification text are stored as a pair; the message defaults
 * to an empty string.
 */
public static boolean        _estDiscret                           = false;
public static final String   SETTINGS_DISCRET_ACTIF                = "DISCRET_ON";
public static String         _sNotificationMessageDiscret          = "";
public static final String   SETTINGS_DISCRET_MESSAGE              = "DISCRET_MESSAGE";

public static boolean        _estAutoSave                          = true;
public static final String   SETTINGS_AUTOSAVE_ACTIF              = "AUTOSAVE_ON";
public static Date           _tDateSave;
public static final String   SETTINGS_LASTSAVE_TIME                = "SAVE_DATE";
public static String         _sFilename                            = "";
public static final String   SETTINGS_FILENAME                     = "FILENAME";
public static String         _sPath                                = "";

/**
 * Global notification switches mirror the per-product booleans in TProduit; SETTINGS_NOTIF_ACTIVES
 * shares its "NOTIF_ALL" text with the name of TProduit.NOTIF_ALL but is a separate String
 * constant.
 */
public static boolean        _estNotificationsActives              = true;
public static final String   SETTINGS_NOTIF_ACTIVES                = "NOTIF_ALL";
public static boolean        _estNotificationsPriseBientot         = true;
public static final String   SETTINGS_NOTIF_PRISE_BIENTOT          = "NOTIF_PRISE_BIENTOT";
public static boolean        _estNotificationsPrisePassee          = true;
public static final String   SETTINGS_NOTIF_PRISE_PASSEE           = "NOTIF_PRISE_PASSEE";
public static boolean        _estNotificationsBoiteVide            = true;
public static final String   SETTINGS_NOTIF_CONTENANT_VIDE         = "NOTIF_CONT_VIDE";
public static boolean        _estNotificationsBoitePerimee         = true;
public static final String   SETTINGS_NOTIF_CONTENANT_PERIME       = "NOTIF_CONT_PERIME";

public static boolean        _estInfosNotificationsDefectueusesLue = false;
public static final String   SETTINGS_INFOS_NOTIF_LUE              = "INFOS_NOTIF_LUE";

public static boolean        _estModeAvance                        = false;
public static final String   SETTINGS_MODE_AVANCE                  = "MODE_AVANCE_ON";

/**
 * _estDefiniTestoMemo3 sits next to the display flag and has no key of its own.
 */
public static boolean        _estAfficheTestoMemo3                 = false;
public static boolean        _estDefiniTestoMemo3                  = false;
public static final String   SETTINGS_AFFICHAGE_TESTOMEMO3         = "AFFICHAGE_TM3";

}
