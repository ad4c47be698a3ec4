/*
 * Process-wide static state and utilities. It holds the pharmacy and settings objects, which are
 * created lazily through CheckInitialise, along with the current edit action and selected IDs and
 * the chosen theme. Its helpers format floats, parse text to numbers with 0 as the empty default,
 * and compute day differences between dates by truncating them to midnight with EnleveHeure. It
 * also offers view shortcuts and a channel-based file copy.
 */
package alsara.testomemo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TMProprietes
{
    public static TPharmacie _tPharmacie;
    public static TSettings _tSettings;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_NEW = 2;
    public static final int ACTION_DELETE = 3;
    public static int _iActionContenant = ACTION_NONE;
    /**
     * Copied from _iActionContenant when the class loads, so it also starts at ACTION_NONE. After
     * that the two fields change independently.
     */
    public static int _iActionProduit = _iActionContenant;
    public static int _iNumProduitCourant;
    public static int _iNumContenantCourant;
    public static int _iIDProduitCourant;
    public static int _iIDContenantCourant;
    public static int _iIDPriseCourant;
    public static int _iPeriodeNbJours; // Attention à bien le setter

    /**
     * Set only after both objects are built, so CheckInitialise runs Initialise once unless that
     * first attempt throws.
     */
    private static boolean _estInitialise = false;
    public static final int THEME_DEFAULT = 0; // dark
    public static final int THEME_WHITE = 1;
    private static int _iTheme = THEME_DEFAULT;

    /**
     * Each call replaces both the settings and the pharmacy with new objects, discarding whatever
     * the old instances held.
     */
    public static void Initialise(Context context)
    {
        TMProprietes._tSettings = new TSettings();
        TMProprietes._tPharmacie = new TPharmacie(context);
        TMProprietes._tPharmacie.Initialise();
        _estInitialise = true;
    }
    public static void CheckInitialise(Context context)
    {
        if (!_estInitialise) Initialise(context);
    }

    /**
     * recreate runs onCreate again, and onActivityCreateSetTheme reads the new _iTheme there.
     */
    public static void changeToTheme(AppCompatActivity Act, int iTheme)
    {
        _iTheme = iTheme;
        Act.recreate();
    }
    /**
     * Any value other than THEME_WHITE, including unknown ones, selects AppTheme.
     */
    public static void onActivityCreateSetTheme(AppCompatActivity Act) {
        if (_iTheme != THEME_WHITE)
        {
            Act.setTheme(R.style.AppTheme);
        }
        else
        {
            Act.setTheme(R.style.WhiteTheme);
        }
    }


    /**
     * English symbols force '.' as the decimal point, and the "0" pattern adds no grouping. With 3
     * decimals, 2.5f gives "2.5", 3.0f gives "3" and 1.23456f gives "1.235".
     */
    public static String Float2String(Float fNombre, int iNbDecimalesMax)
    {   // retourne le nombre avec un point décimal
        String sReponse;

        DecimalFormat tDF = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        tDF.setMinimumFractionDigits(0);
        tDF.setMaximumFractionDigits(iNbDecimalesMax);
        sReponse = tDF.format(fNombre);

        return sReponse;
    }
    public static String Float2String(Float fNombre)
    {   // 3 décimales au maximum
        return Float2String(fNombre, 3);
    }
    /**
     * Month 0 is January. Only year, month and day are set, so the hour, minute and second keep
     * the current time. GetStringDateLocale drops them when formatting.
     */
    public static Date GetDateLocale(int iAnnee, int iMoisQuiCommencePar0, int iJour)
    {
        Calendar C = Calendar.getInstance();
        C.set(iAnnee, iMoisQuiCommencePar0, iJour);
        return C.getTime();
    }
    public static String GetStringDateLocale(int iAnnee, int iMoisQuiCommencePar0, int iJour)
    {
        return GetDate(GetDateLocale(iAnnee, iMoisQuiCommencePar0, iJour));
    }

    /**
     * Keeps what precedes the first space in the locale's default SimpleDateFormat output, which
     * relies on that pattern printing the date before a space. A null date gives "".
     */
    public static String GetDate(Date tDate)
    {   // rends la date sans l'heure
        String sTmp = GetDateTime(tDate);
        if (sTmp.compareTo("") != 0)
             sTmp = sTmp.substring(0, sTmp.indexOf(' '));
        return sTmp;
    }
    public static String GetDateTime(Date tDate)
    {   // rends la date et l'heure ^^
        String sTmp = "";
        if (tDate != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat();
            sTmp = sdf.format(tDate);
        }
        return sTmp;
    }
    /**
     * Integer division truncates toward zero: 36 hours ahead gives 1, and 36 hours behind gives
     * -1.
     */
    private long CalculeNbJoursAvantPrise(Date debut)
    {   // ici l'heure compte, contrairement à EcartDatesSansHeures
        Date now = Calendar.getInstance().getTime();
        long l1 = debut.getTime() - now.getTime();
        long lr = l1 / (1000 * 60 * 60 * 24);
        return lr;
    }
    // outils pour les views
    public static void SetText(View v, int id, String sText)
    {
        TextView T = v.findViewById(id);
        T.setText(sText);
    }
    public static String GetText(View v, int id)
    {
        TextView T = v.findViewById(id);
        return T.getText().toString().trim();
    }
    public static void CacheView(View v)
    {
        v.setVisibility(View.GONE);
    }
    /**
     * The result is negative, zero or positive as the first day comes before, on or after the
     * second, and the time of day is ignored.
     */
    public static int CompareDatesSansHeures(Date tDate1, Date tDate2)
    {
        return EnleveHeure(tDate1).compareTo(EnleveHeure(tDate2));
    }
    /**
     * Truncates to midnight in the default time zone.
     */
    public static Date EnleveHeure(Date dateAvecHeure)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(dateAvecHeure);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Chooses the plural form from the last digit of the absolute value. A last digit from 2 to 4
     * gives the "234" form (3, 22, 12). Otherwise 0 or 1 gives the singular, and anything else
     * gives "5more" (5, 11, 21).
     */
    public static String GetGraphieJours(Context context, int iDays)
    {
        String s = "";
        long i = Math.abs(iDays);
        long j = i % 10;
        if (j >= 2 && j <= 4)
            s = context.getString(R.string.str_jours_234);
        else
        if (i <= 1)
            s = context.getString(R.string.str_jours_1);
        else
            s = context.getString(R.string.str_jours_5more);
        return s;
    }
    /**
     * The cast truncates, so 2.9 days is worded as 2.
     */
    public static String GetGraphieJours(Context context, float iDays)
    {
        return GetGraphieJours(context, (int) iDays);
    }
    /**
     * The result is positive when dateBasse is the later day. For tomorrow against today, a
     * 23-hour gap gives 0.958, which rounds to 1.
     */
    public static long EcartDates(Date dateBasse, Date dateHaute)
    {   // écart en jours, heures enlevées
        long l1 = EnleveHeure(dateBasse).getTime() - EnleveHeure(dateHaute).getTime();
        // Rounded: across a clock change a day lasts 23 or 25 hours.
        long lr = Math.round(l1 / (1000.0 * 60 * 60 * 24)); // nombre de millisecondes dans un jour
        return lr;
    }
    /**
     * The result is positive for a day in the future and negative for one in the past.
     */
    public static long EcartDates(Date dateBasse)
    {   // version J vers dateBasse
        return EcartDates(dateBasse, Calendar.getInstance().getTime());
    }
    public static Date GetDateDuJourSansHeures()
    {
        return EnleveHeure(Calendar.getInstance().getTime());
    }
    public static long EcartDatesSansHeures(Date dateBasse, Date dateHaute)
    {
        return TMProprietes.EcartDates(EnleveHeure(dateBasse), EnleveHeure(dateHaute));
    }
    /**
     * A null date is returned as null. Calendar handles the rollover, so adding 1 to the 31st of a
     * month gives the 1st of the next, and a negative count goes back in time.
     */
    public static Date GetDateDans(Date date, int iNBJours)
    {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, iNBJours);
        return cal.getTime();
    }
    /**
     * null, "" and a lone "." all give 0. Any other text that is not a number throws
     * NumberFormatException. ParseLong and ParseInt follow the same rule, so "1.5" throws in them.
     */
    public static float ParseFloat(String sValue)
    {
        float fRetour = 0F;
        if (sValue != null && !sValue.equals(".") && !sValue.equals(""))
            fRetour = Float.parseFloat(sValue);
        return fRetour;
    }
    public static long ParseLong(String sValue)
    {
        long lRetour = 0;
        if (sValue != null && !sValue.equals(".") && !sValue.equals(""))
            lRetour = Long.parseLong(sValue);
        return lRetour;
    }
    public static int ParseInt(String sValue)
    {
        int iRetour = 0;
        if (sValue != null && !sValue.equals(".") && !sValue.equals(""))
            iRetour = Integer.parseInt(sValue);
        return iRetour;
    }
    /**
     * An IOException during the transfer is printed and passed on, as are failures while closing
     * the channels.
     */
    public static void copyFile(FileInputStream src, FileOutputStream dest) throws IOException
    {   // There are more efficient ways to copy a file, but below is a fairly simple solution that is easy to adapt.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try{
            inChannel = src.getChannel();
            outChannel = dest.getChannel();
            // Transfers from position 0 for the source's full size, as read when this line runs.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }catch(IOException ioe){
            ioe.printStackTrace();
            throw ioe;
        }finally{
            //always close the channels
            try{
                // The nested finally closes outChannel even when closing inChannel throws.
                if(inChannel != null) inChannel.close();
            }finally{
                if(outChannel != null) outChannel.close();
            }
        }
    }
}
