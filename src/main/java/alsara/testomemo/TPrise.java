/*
 * Holds one dose of a product, either planned (date, dose, side) or done (actual date, dose and
 * side). A prise counts as done only once its taken date is set. EstRetard and EstBientot compare
 * the planned date with today by calendar day, ignoring the time. Constructors chain down to the
 * nine-argument one, except the three-argument one, which copies unit and dose from the product
 * held by TMProprietes._tPharmacie.
 */
package alsara.testomemo;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

final public class TPrise
{
    public int   _iIDprise;
    public int   _iIDproduit;
    public int   _iUnite;

    //Si la date effectuée est null, la prise n'est qu'une prévision
    public float  _fDosePrevue ;
    public Date   _tDatePrevue ;
    int          _iCotePrevu ;
    public float  _fDoseReelle;
    public Date   _tDateEffectuee;
    int          _iCoteEffectue;

    public static final int ID_PRISE_UNDEFINED = -1 ;
    public static final int COTE_UNDEFINIED    = 0 ;
    public static final int COTE_GAUCHE        = 1 ;
    public static final int COTE_DROIT         = 2 ;

    /**
     * Empty prise: both IDs are -1, there are no dates, doses are zero and both sides are
     * undefined.
     */
    public TPrise() //Prise vide, d'ID -1
    {
        this(
            ID_PRISE_UNDEFINED
          , ID_PRISE_UNDEFINED
          , null
          , 0
          , 0.0f
          , null
          , 0f
          , COTE_UNDEFINIED
          , COTE_UNDEFINIED
        );
        _iIDprise = ID_PRISE_UNDEFINED ;
    }

    public TPrise(  int    pIDPrise
                  , int    pIDProduit
                  , Date   pTDatePrevue)
    {
        // Resets every field to the empty defaults first, then sets ID, product and planned date.
        this() ;

        _iIDprise = pIDPrise;
        _iIDproduit = pIDProduit;

        // The product must already be in the pharmacy's map, because its unit and dose per prise
        // are read straight from it.
        TProduit lTProduit = TMProprietes._tPharmacie.GetProduit(_iIDproduit);
        _iUnite        = lTProduit._iUnite ;
        _fDosePrevue   = lTProduit._fDoseParPrise;
        _tDatePrevue   = pTDatePrevue;
    }

    public TPrise(  int    pIDPrise
                  , int    pIDProduit
                  , Date   pTDatePrevue
                  , int    pSide)
    {
        this(pIDPrise, pIDProduit, pTDatePrevue);
        // pSide should be COTE_GAUCHE or COTE_DROIT. Any other value is kept, and GetChaineCote
        // shows it as an empty string.
        _iCotePrevu = pSide ;
    }

    public TPrise(  int    pIDPrise
                  , int    pIDProduit
                  , Date   pTDatePrevue
                  , int    pUnite
                  , float  pDosePrevue)
    {
        // Builds a planned-only prise: the taken date is null, so EstRealisee returns false.
        this(
            pIDPrise
          , pIDProduit
          , pTDatePrevue
          , pUnite
          , pDosePrevue
          , null
          , 0
          , COTE_UNDEFINIED
          , COTE_UNDEFINIED
        );
    }

    public TPrise(  int   pIDPrise
                  , int   pIDProduit
                  , Date  pTDatePrevue
                  , int   pUnite
                  , float pDosePrevue
                  , Date  pTDateEffectuee
                  , float pDoseReelle
                  , int   pCotePrevu
                  , int   pCoteEffectue)
    {
        _iIDprise       = pIDPrise ;
        _iIDproduit     = pIDProduit;
        _iUnite         = pUnite;
        _fDosePrevue    = pDosePrevue ; 
        _fDoseReelle    = pDoseReelle ;

        _tDatePrevue    = pTDatePrevue;
        _tDateEffectuee = pTDateEffectuee;
        _iCotePrevu     = pCotePrevu ;
        _iCoteEffectue  = pCoteEffectue ;
    }

    public static String GetChaineCote(Context pContexte, int pSide)
    {
        switch(pSide)
        {
            case COTE_GAUCHE:
                 return pContexte.getResources().getString(R.string.str_side_left);
            case COTE_DROIT:
                 return pContexte.getResources().getString(R.string.str_side_right);
            default:
                 return "";
        }
    }

    public boolean EstRealisee()
    {
        return _tDateEffectuee != null ;
    }

    public boolean EstRetard()
    {
       if( _tDatePrevue == null )
       {
          return false ;
       }
       // Only a planned day strictly before today counts as late, so a prise due today is not late
       // yet.
       return TMProprietes.CompareDatesSansHeures(_tDatePrevue, Calendar.getInstance().getTime() ) < 0 ;
    }

    public boolean EstBientot(int pDelaiAlerte)
    {
       if( _tDatePrevue == null )
       {
          return false ;
       }

       Calendar lNouvelleDate = Calendar.getInstance() ;
       lNouvelleDate.setTime(_tDatePrevue) ;
       // Example: planned on the 10th with a delay of 3 moves the check to the 7th. It is then
       // true from the 7th onward, including days after the 10th.
       lNouvelleDate.add(Calendar.DATE, -pDelaiAlerte) ;
       return TMProprietes.CompareDatesSansHeures( lNouvelleDate.getTime() , Calendar.getInstance().getTime() ) <= 0 ;
    }

}
