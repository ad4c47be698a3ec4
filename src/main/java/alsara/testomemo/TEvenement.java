/*
 * Models a dated reminder tied to an intake, a container or a product. Each event id is a category
 * bit (0x1000, 0x2000, 0x4000) plus a small offset, and the EstType methods recover the category
 * by masking. The constructor stores the raw data and then calls DeduitInfos. That method picks
 * localized message and detail strings and decides whether to notify, combining global settings,
 * per-product settings and whether the product is active. ConstruitDelaiHumain then turns the date
 * into a relative-day phrase. compareTo sorts events by date, with undated events first.
 */
package alsara.testomemo;

import android.content.Context;

import java.util.Date;

//! Evenement possible
public class TEvenement implements Comparable<TEvenement> {

    //La valeur d'undefini
    public final static int ID_EVENT_UNDEFINIED = 0;

    //Evenements concernant les prises:
    public final static int ID_TYPE_EVENT_PRISE = 0x1000;
    /**
     * Offsets stay below 0x1000, so no id carries a second category bit. For example, 0x1002 &
     * 0x1000 is non-zero while 0x1002 & 0x2000 is zero.
     */
    public final static int ID_EVENT_PRISE_BIENTOT = ID_TYPE_EVENT_PRISE + 1;
    public final static int ID_EVENT_PRISE_PASSEE = ID_TYPE_EVENT_PRISE + 2;
    public final static int ID_EVENT_PRISE_NON_PREVUE = ID_TYPE_EVENT_PRISE + 4;
    public final static int ID_EVENT_PRISE_AUJOURDHUI = ID_TYPE_EVENT_PRISE + 5;
    public final static int ID_EVENT_PRISE_AUJOURDHUI_EACHDAY = ID_TYPE_EVENT_PRISE + 6;

    //Evenements concernant les contenants de produit
    public final static int ID_TYPE_EVENT_CONTENANT = 0x2000;
    /**
     * Container events share the 0x2000 bit, which EstTypeContenant tests.
     */
    public final static int ID_EVENT_CONTENANT_VIDE = ID_TYPE_EVENT_CONTENANT + 1;
    public final static int ID_EVENT_CONTENANT_VIDE_FUTUR = ID_TYPE_EVENT_CONTENANT + 2;
    public final static int ID_EVENT_CONTENANT_PERIMEE = ID_TYPE_EVENT_CONTENANT + 3;
    public final static int ID_EVENT_CONTENANT_PERIMEE_FUTUR = ID_TYPE_EVENT_CONTENANT + 4;

    //Evenements concernant les produits/contenants à venir
    public final static int ID_TYPE_EVENT_PRODUIT = 0x4000;
    /**
     * The only product event; it is never notified.
     */
    public final static int ID_EVENT_PRODUIT_PRISE_FUTURE = ID_TYPE_EVENT_PRODUIT + 1;

    //! Type de l'evenement (prise a venir, prise deja prise, ...)
    public int _iIDTypeEvenement;

    //! Date de l'evenement
    public Date _tDateEvenement;

    //! Identifiant de l'objet concerne (prise, contenant, produit,...)
    public int _iIDconcerne;

    //Message resumant l'evenement
    String _sMessage;

    //Informations complementaires sur l'evenement
    String _sDetail;

    //Un delai humain lisible
    String _sDelai;


    //! Indique si l'evenement doit etre notifie
    boolean _estANotifier;

    //L'identifiant du produit concerné
    private int _iIDproduit;

    //! Nom du produit concerné
    String _sNomProduit;

    //Permet de recuperer les chaines de caracteres de l'application
    Context _tContext;


    //! Constructeur
    TEvenement(Context context, int iTypeEvenement, Date tDateEvenement, int iIDconcerne, String sNomProduit, int iIDproduit) {
        _tContext = context;
        _iIDTypeEvenement = iTypeEvenement;
        _tDateEvenement = tDateEvenement;
        _iIDconcerne = iIDconcerne;
        _sNomProduit = sNomProduit;
        // The numeric type and the notify flag of true are defaults that stay in place for any
        // type the switch below does not match.
        _sMessage = "" + iTypeEvenement;
        _sDetail = "";
        _sDelai = "";
        _estANotifier = true;
        _iIDproduit = iIDproduit;

        // Must run last, because it reads the context, product id and date assigned above.
        DeduitInfos();
    }

    //Permet la comparaison de deux événements pour trier des collections
    @Override
    public int compareTo(TEvenement tAutre) {
        // 1: plus grand, -1: plus petit, 0: pareil
        // Un evenement sans date passe avant les autres, deux sans date sont égaux
        if (_tDateEvenement == null && tAutre._tDateEvenement == null) return 0;

        // Returns -1 when this event is undated and the other is dated, or when both are dated and
        // this one is earlier.
        if (_tDateEvenement == null || (tAutre._tDateEvenement != null && _tDateEvenement.before(tAutre._tDateEvenement)))
            return -1;

        // Reached with this date non-null, so 1 means the other is undated or earlier. Equal dates
        // fall through to 0.
        if (tAutre._tDateEvenement == null || _tDateEvenement.after(tAutre._tDateEvenement))
            return 1;

        return 0;

    }

    //A partir du type d'evenement, cree les chaines textes d'informations
    private void DeduitInfos() {
        //Recupère le produit attaché
        TProduit p = TPharmacie.GetProduit(_iIDproduit);

        // Notified cases read fields of the product looked up above.
        switch (_iIDTypeEvenement) {
            case ID_EVENT_PRISE_BIENTOT:
                _sMessage = (String) _tContext.getText(R.string.str_event_prise_bientot);
                _sDetail = (String) _tContext.getText(R.string.str_event_prise_bientot_detail);
                // All five conditions must hold. The && short-circuit stops at the first false
                // one, so the product is read only when both global switches are on.
                _estANotifier = TMProprietes._tSettings._estNotificationsActives &&
                                TSettings._estNotificationsPriseBientot &&
                                p._estNotificationsActives &&
                                p._estNotificationsPriseBientot &&
                                p.EstProduitActif();
                break;

            case ID_EVENT_PRISE_PASSEE:
                _sMessage = (String) _tContext.getText(R.string.str_event_prise_passee);
                _sDetail = (String) _tContext.getText(R.string.str_event_prise_passee_detail);
                _estANotifier = TMProprietes._tSettings._estNotificationsActives &&
                                TSettings._estNotificationsPrisePassee &&
                                p._estNotificationsActives &&
                                p._estNotificationsPrisePassee &&
                                p.EstProduitActif();
                break;

            case ID_EVENT_PRISE_NON_PREVUE:
                _sMessage = (String) _tContext.getText(R.string.str_event_prise_non_prevue);
                _sDetail = (String) _tContext.getText(R.string.str_event_prise_non_prevue_detail);
                // Unplanned intakes are never notified, whatever the settings.
                _estANotifier = false;
                break;

            case ID_EVENT_PRODUIT_PRISE_FUTURE:
                _sMessage = (String) _tContext.getText(R.string.str_event_prise_future);
                // No detail is set, so _sDetail keeps its empty default.
                _estANotifier = false;
                break;

            case ID_EVENT_CONTENANT_PERIMEE:
                _sMessage = (String) _tContext.getText(R.string.str_event_contenant_perimee);
                _sDetail= (String) _tContext.getText(R.string.str_event_contenant_perimee_detail);
                // Same five-condition rule as the intake events, using the expired-box switches.
                _estANotifier = TMProprietes._tSettings._estNotificationsActives &&
                                TSettings._estNotificationsBoitePerimee &&
                                p._estNotificationsActives &&
                                p._estNotificationsBoitePerimee &&
                                p.EstProduitActif();
                break;

            case ID_EVENT_CONTENANT_PERIMEE_FUTUR:
                _sMessage = (String) _tContext.getText(R.string.str_event_contenant_perimee_futur);
                _sDetail= (String) _tContext.getText(R.string.str_event_contenant_perimee_futur_detail);
                // Future-expiry warnings are listed but never notified.
                _estANotifier = false;
                break;

            case ID_EVENT_CONTENANT_VIDE:
                _sMessage = (String) _tContext.getText(R.string.str_event_contenant_vide);
                _sDetail= (String) _tContext.getText(R.string.str_event_contenant_vide_detail);
                // Empty-box notification follows the same global, product and active gate.
                _estANotifier = TMProprietes._tSettings._estNotificationsActives &&
                                TSettings._estNotificationsBoiteVide &&
                                p._estNotificationsActives &&
                                p._estNotificationsBoiteVide &&
                                p.EstProduitActif();
                break;

            case ID_EVENT_CONTENANT_VIDE_FUTUR:
                _sMessage = (String) _tContext.getText(R.string.str_event_contenant_vide_futur);
                _sDetail= (String) _tContext.getText(R.string.str_event_contenant_vide_futur_detail);
                // A container expected to empty later is never notified.
                _estANotifier = false;
                break;

            case ID_EVENT_PRISE_AUJOURDHUI:
                _sMessage = (String) _tContext.getText(R.string.str_event_prise_aujourdhui);
                // Reuses the "bientot" detail text and the same notification switches as
                // ID_EVENT_PRISE_BIENTOT; only the message differs.
                _sDetail = (String) _tContext.getText(R.string.str_event_prise_bientot_detail);
                _estANotifier = TMProprietes._tSettings._estNotificationsActives &&
                        TSettings._estNotificationsPriseBientot &&
                        p._estNotificationsActives &&
                        p._estNotificationsPriseBientot &&
                        p.EstProduitActif();
                break;

            case ID_EVENT_PRISE_AUJOURDHUI_EACHDAY:
                _sMessage = (String) _tContext.getText(R.string.str_event_prise_aujourdhui_eachday);
                // Same detail and switches as the case above, with its own message.
                _sDetail = (String) _tContext.getText(R.string.str_event_prise_bientot_detail);
                _estANotifier = TMProprietes._tSettings._estNotificationsActives &&
                        TSettings._estNotificationsPriseBientot &&
                        p._estNotificationsActives &&
                        p._estNotificationsPriseBientot &&
                        p.EstProduitActif();
                break;
        }

        // Runs for every type, including unmatched ones, so _sDelai is always derived from the
        // date.
        ConstruitDelaiHumain();
    }

    //A partir de la date, cree une chaine d'heure pour être lisible
    private void ConstruitDelaiHumain() {
        // An undated event gets an empty delay rather than a phrase.
        if (_tDateEvenement == null) {
            _sDelai = "";
            return;
        }

        // The branches treat a positive value as future days and a negative one as past days,
        // after truncation to int.
        int iDelta = (int) TMProprietes.EcartDates(_tDateEvenement);

        // The five tests cover disjoint ranges, so exactly one sets _sDelai for any integer.
        if (iDelta == 0)
            _sDelai = (String) _tContext.getText(R.string.str_time_hui);

        if (iDelta == 1)
            _sDelai = (String) _tContext.getText(R.string.str_time_demain);

        if (iDelta == -1)
            _sDelai = (String) _tContext.getText(R.string.str_time_hier);

        // Past days beyond yesterday; for example, -3 is formatted as 3, with the day word chosen
        // from -3.
        if (iDelta < -1) {
            _sDelai = _tContext.getString(R.string.str_time_passe, Math.abs(iDelta), TMProprietes.GetGraphieJours(_tContext, iDelta));
        }

        // Future days beyond tomorrow, formatted the same way as past ones.
        if (iDelta > 1) {
            _sDelai = _tContext.getString(R.string.str_time_futur, Math.abs(iDelta), TMProprietes.GetGraphieJours(_tContext, iDelta));
        }
    }


    /**
     * True for any id carrying the 0x1000 bit, whatever its offset.
     */
    public static boolean EstTypePrise(int iID) {
        return (iID & ID_TYPE_EVENT_PRISE) != 0;
    }

    /**
     * True for ids carrying the 0x2000 bit.
     */
    public static boolean EstTypeContenant(int iID) {
        return (iID & ID_TYPE_EVENT_CONTENANT) != 0;
    }

    /**
     * True for ids carrying the 0x4000 bit.
     */
    public static boolean EstTypeProduit(int iID) {
        return (iID & ID_TYPE_EVENT_PRODUIT) != 0;
    }
}
