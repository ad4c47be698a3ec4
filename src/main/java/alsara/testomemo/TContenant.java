package alsara.testomemo;

import java.util.Calendar;
import java.util.Date;

//! Modelisation de la notion de contenant

public final class TContenant {

    //La notion de valeur non definie
    public static final int ID_CONTENANT_UNDEFINED = -1;
    /**
     * Lifecycle states: a new container opens on first use and ends when thrown away.
     */
    public static final int ETAT_UNDEFINED = 0;
    public final static int ETAT_NOUVEAU = 1;
    public final static int ETAT_OUVERTE = 2;
    public final static int ETAT_TERMINEE = 3;

    // L'identifiant du contenant
    public int _iIDcontenant;

    //L'identifiant du produit contenu dans le contenant
    public int _iIDproduit;

    //La capacite restante du contenant si on connait sa capacite initiale
    public float _fCapaciteRestante;

    //! La capacite deja utilisée
    public float _fCapaciteUtilisee;

    //! La date d'ouverture du contenant
    public Date _tDateOuverture;

    //! La date de peremption du contenant
    public Date _tDatePeremption;

    //! L'etat du contenant
    public int _iEtat;

    //! L'unité du contenant
    public int _iUnite;


    //! Constructeur par defaut
    public TContenant() {
        // Undefined container: no product, no dates and zero capacities.
        this(ID_CONTENANT_UNDEFINED, -1, null, null, 0.0f, 0.0f, ETAT_UNDEFINED, 0);
    }

    // Pour création nouveau contenant, pour un produit donne
    public TContenant(int iID, int iIDproduit) {
        // Defaults are set first, then the values derived from the product. The product id must
        // resolve in the pharmacy, since its fields are read directly.
        this();

        _iIDcontenant = iID;
        _iIDproduit = iIDproduit;
        TProduit tProduit = TMProprietes._tPharmacie.GetProduit(_iIDproduit);
        // A new container starts full, at the product's capacity.
        _fCapaciteRestante = tProduit._fCapacite;
        _iUnite = tProduit._iUnite;
        _iEtat = ETAT_NOUVEAU;
    }

    // Pour création avec date d'ouverture
    public TContenant(int iID, int iIDproduit, Date tDateOuverture) {
        this(iID, iIDproduit);
        OuvreContenant(tDateOuverture);
    }

    //! Constructeur par valeurs
    public TContenant(int iID, int iIDproduit, Date tDateOuverture, Date tDatePeremption, float fCapaciteRestante, float fCapaciteUtilisee, int iEtat, int iUnite) {
        _iIDcontenant = iID;
        _iIDproduit = iIDproduit;
        _fCapaciteRestante = fCapaciteRestante;
        _fCapaciteUtilisee = fCapaciteUtilisee;
        _tDateOuverture = tDateOuverture;
        _tDatePeremption = tDatePeremption;
        _iEtat = iEtat;
        _iUnite = iUnite;
    }


    //! Ouvre le contenant à la date specifiee (on prend celle d'aujourd'hui si aucune specifiee)
    public void OuvreContenant(Date tDate) {
        _tDateOuverture = (tDate == null) ? Calendar.getInstance().getTime() : tDate;
        // Expiry is derived from the opening date, so that date must be set first.
        CalculeDatePeremption();
        _iEtat = ETAT_OUVERTE;
    }

    public void OuvreContenant() {
        OuvreContenant(null);
    }

    public void JetteContenant() {
        _iEtat = ETAT_TERMINEE;
    }

    // Calcule la date de peremption du contenant a partir de la date d'ouverture et de sa duree de conservation
    private void CalculeDatePeremption() {
        //Ajoute la duree de conservation du produit a la date d'ouverture
        //Si pas besoin d'etre ouvert pour etre valide, la date de peremption est nulle
        TProduit tProduit = TMProprietes._tPharmacie.GetProduit(_iIDproduit);

        // Zero conservation days means opening starts no shelf life, so there is no expiry date.
        // Otherwise a container opened on day D with 30 days expires on D + 30.
        if (tProduit._iJoursConservationApresOuverture == 0 || _tDateOuverture == null)
            _tDatePeremption = null;

        else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(_tDateOuverture);
            cal.add(Calendar.DATE, tProduit._iJoursConservationApresOuverture);
            _tDatePeremption = cal.getTime();
        }
    }

    //! Indique si la date du contenant est depassee
    public boolean EstPerime() {
        // A container without an expiry date never counts as expired.
        if (_tDatePeremption == null)
            return false;

        int iRes = TMProprietes.CompareDatesSansHeures(_tDatePeremption, Calendar.getInstance().getTime());

        return iRes < 0;
    }

    //! Indique si le contenant est vide
    public boolean EstVide() {
        // Consumption can push the remaining capacity below zero, and that still counts as empty.
        return _fCapaciteRestante <= 0.0f;
    }

    //! Indique si le contenant a été terminé administrativement
    public boolean EstJete() {
        return _iEtat == ETAT_TERMINEE;
    }

    //! Consomme la capacite du contenant
    public void Consomme(float fCapaciteConsommee) {
        Consomme(null, fCapaciteConsommee);
    }

    //! Consomme la capacite du contenant à une date donnée
    public void Consomme(Date tDate, float fCapaciteConsommee) {
        // The first consumption of a new or never-opened container opens it at the consumption
        // date, or today when no date is given.
        if (_iEtat ==  ETAT_NOUVEAU || _tDateOuverture == null)
            OuvreContenant(tDate);

        _fCapaciteUtilisee += fCapaciteConsommee;
        // Not clamped: over-consumption leaves a negative remainder.
        _fCapaciteRestante -= fCapaciteConsommee;
    }
}
