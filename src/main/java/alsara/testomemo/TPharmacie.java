package alsara.testomemo;

import android.content.Context;
import android.os.Environment;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds products, containers and planned or taken doses in memory. Every change is mirrored to the
 * database through _tGestionBDD, and the event list is derived from them. All state is static and
 * shared.
 */
final public class TPharmacie
{
    public static TGestionBDD _tGestionBDD;
    public static      Map<Integer, TProduit> _tProduits;
    /**
     * Maps position to ID in insertion order, parallel to the map and kept by hand. Each add must
     * append once and each delete must remove its entry.
     */
    private static ArrayList<Integer>         _tProduitsOrdre2ID;
    private static     Map<Integer, TContenant>  _tContenants;
    /**
     * Same position-to-ID scheme, for containers.
     */
    private static ArrayList<Integer>            _tContenantsOrdre2ID;
    /**
     * Maps a product ID to its active container ID. Only containers in state 1 or 2 are recorded.
     */
    private static     Map<Integer, Integer>     _tContenantsProduit2IDActif;
    private static     Map<Integer, TPrise>      _tPrises;
    /**
     * Same position-to-ID scheme, for doses.
     */
    private static ArrayList<Integer>            _tPrisesOrdre2ID;
    public static ArrayList<TEvenement>          _tEvenements;

    private static Context _tContexte;
    private boolean _estChargement = false;

    /**
     * All collections are static, so constructing another instance empties the shared maps and
     * lists for every caller. The application context is kept so a static field does not hold on
     * to an activity. _tEvenements stays null until ConstruitEvenements first runs.
     */
    public TPharmacie(Context pContexte)
    {
        _tContexte = pContexte.getApplicationContext();
        _tGestionBDD = new TGestionBDD(pContexte);

        _tProduits             = new HashMap<>();
        _tProduitsOrdre2ID     = new ArrayList<>();
        _tContenants           = new HashMap<>();
        _tContenantsOrdre2ID   = new ArrayList<>();
        _tContenantsProduit2IDActif = new HashMap<>();
        _tPrises               = new HashMap<>();
        _tPrisesOrdre2ID       = new ArrayList<>();
    }
    //---------------------------------------------------------------------
    //  Gestion des propriétés
    //  - Charge tout depuis la BDD en mémoire
    //  - Met à jour la version dans les réglages
    //---------------------------------------------------------------------
    public void Initialise()
    {
       // While this flag is set, ConstruitEvenements returns at once. The many adds made by
       // loading and by the migration below therefore do not each rebuild the events. They are
       // built once at the end, after the flag is cleared.
       _estChargement = true;
        ChargeProduits();
        ChargeContenants();
        ChargePrises();

        // The settings path must be set before ChargeSettings runs.
        TMProprietes._tSettings._sPath = _tContexte.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
        _tGestionBDD.ChargeSettings() ;
        TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("VERSION", _tContexte.getResources().getText(R.string.str_version).toString(), false);

        //---------------------------------------------------------------------
        //  RETROCOMPATIBILITE AVEC l'ancien fichier de paramètres
        //  Si la table produits est vide, il faut lire l'ancien fichier et
        //  s'il y avait quelque chose dedans, l'ajouter à la BDD, ainsi que
        //  le reliquat de prise
        //---------------------------------------------------------------------
        if(GetNbProduits() == 0)
        {
            // Runs only on an empty product table, so the product created by the migration keeps
            // it from running again on the next start.
            ChargeFichierParametres2BDD();
        }
         _estChargement = false;
        ConstruitEvenements();
    }
    private void ChargeFichierParametres2BDD()
    {
        int lJourSuivant,
            lMoisSuivant,
            lAnneeSuivante,
            lCote;
        TProduit lTProduit;

        // Any exception is swallowed, so the migration then silently does nothing more. A failure
        // after the product is added leaves whatever was already written. The file is closed in
        // every case.
        //---------------------------------------------------------------------
        //  Pas de fichier lors de la première utilisation
        //---------------------------------------------------------------------
        try (FileInputStream lObjetFichier = _tContexte.openFileInput("alsara_testomemo"))
        {
            if (lObjetFichier == null)
            {
                return;
            }
            else
            {
                //---------------------------------------------------------------------
                //  J'initialise un produit par défaut.
                //---------------------------------------------------------------------
                lTProduit = new TProduit();

                lTProduit._sNomProduit      = "Androtardyl \ud83d\udc3b";
                lTProduit._iIDMolecule      = 9;
                lTProduit._iUnite           = 1;
                lTProduit._fCapacite        = 1;                 //1 par contenant
                lTProduit._estGestionCote   = true;
                // Bytes are read in file order. Each read() returns -1 at end of file, and that
                // value then lands in the field as is.
                lTProduit._iIntervallePrises = lObjetFichier.read();   //<- Ici commencent les données
                lObjetFichier.read();                                 //<- ignoré
                lObjetFichier.read();                                 //<- ignoré
                lObjetFichier.read();                                 //<- ignoré
                lJourSuivant         =  lObjetFichier.read();     //<- date de la prochaine prise : jour
                lMoisSuivant         =  lObjetFichier.read();     //<- date de la prochaine prise : mois
                lAnneeSuivante       =  lObjetFichier.read();    //<- date de la prochaine prise : année depuis 2000
                lTProduit._iAlerteDelai   =  lObjetFichier.read();    //<- alerte à J-x
                lCote             =  lObjetFichier.read();  //<- côté de la prochaine prise

                // Goes through TMProprietes._tPharmacie, which must already refer to a pharmacy
                // when Initialise runs.
                TMProprietes._tPharmacie.AjouteProduitRAMBDD(lTProduit);
                // Order matters here. The product gets its ID in AjouteProduitRAMBDD, and the
                // container and the planned dose use that ID. TPrise also reads the product from
                // memory, so the product must be added first.
                TMProprietes._tPharmacie.AjouteNouveauContenant(lTProduit._iIDproduit);
                // The stored side maps as 2 - value: 0 gives 2 (COTE_DROIT) and 1 gives 1
                // (COTE_GAUCHE). The year byte is an offset from 2000.
                TMProprietes._tPharmacie.AjouteNouvellePrise(lTProduit._iIDproduit,
                                                             TMProprietes.GetDateLocale(2000 + lAnneeSuivante, lMoisSuivant, lJourSuivant),
                                                             2 - lCote);
            }
        }
        catch(Exception pErreur)
        {

        }
    }

    //---------------------------------------------------------------------
    //  Gestion des produits de la pharmacie. Accesseurs, mutateurs, etc.
    //  Les événements et la BDD sont mis à jour aussi.
    //---------------------------------------------------------------------
    //  CONTENANTS actifs
    //---------------------------------------------------------------------
    public TContenant OuvreNouveauContenant(int pIDProduit)
    {
        //---------------------------------------------------------------------
        //  Ouvre un nouveau contenant plein pour le produit et le range en
        //  mémoire.
        //---------------------------------------------------------------------
        TProduit  lTProduit ;
        TContenant lTContenant ;

        // The product must be in memory, otherwise reading its capacity throws.
        lTProduit = _tProduits.get(pIDProduit);
        lTContenant = new TContenant();
        lTContenant._iIDproduit =  pIDProduit ;
        lTContenant._fCapaciteRestante = lTProduit._fCapacite ;
        AddNewContenant(lTContenant) ;
        return lTContenant ;
    }
    public TContenant PrendsDose(int pIDProduit, float pDose)
    {
        TProduit lTProduit;
        TContenant lTContenant;
        float lResteSurContenant ;
        lTProduit = _tProduits.get(pIDProduit);

        // The product's active container.
        lTContenant = GetContenantFromProduit(pIDProduit);
        //---------------------------------------------------------------------
        //  1) S'il n'y a pas assez dans le contenant, j'ouvre un nouveau
        //  contenant et j'y prends le manque.
        //  2) Sinon, je déduis la dose du contenant.
        //---------------------------------------------------------------------
        if (lTContenant._fCapaciteRestante < pDose)
        {
            // Only one new container is opened. With 0.3 left and a dose of 1, the new container
            // of capacity 1 ends at 0.3. A dose above a full container leaves a negative
            // remainder.
            lResteSurContenant = pDose - lTContenant._fCapaciteRestante ;
            lTContenant = OuvreNouveauContenant(pIDProduit);
            lTContenant._fCapaciteRestante = lTContenant._fCapaciteRestante - lResteSurContenant ;
        }
        else
        {
            lTContenant._fCapaciteRestante = lTContenant._fCapaciteRestante - pDose;
        }
        AddNewContenant(lTContenant);
        return lTContenant ;
    }
    //---------------------------------------------------------------------
    //  AJOUTE un produit en mémoire.
    //---------------------------------------------------------------------
    public void AddNewProduit(TProduit pTProduit)
    {
        _tProduits             .put(pTProduit._iIDproduit, pTProduit);
    }
    //---------------------------------------------------------------------
    //  AJOUTE un contenant en mémoire.
    //---------------------------------------------------------------------
    public void AddNewContenant(TContenant pTContenant)
    {
        // Keyed by container ID, as everywhere else in this map.
        _tContenants           .put(pTContenant._iIDcontenant, pTContenant);
    }
    //---------------------------------------------------------------------
    //  AJOUTE une prise en mémoire.
    //---------------------------------------------------------------------
    public void AddNewPrise(TPrise pTPrises)
    {
        _tPrises               .put(pTPrises._iIDprise, pTPrises);
    }
//---------------------------------------------------------------------
//  Gestion des produits de la pharmacie. Accesseurs, mutateurs, etc.
//  Les événements et la BDD sont mis à jour aussi.
//---------------------------------------------------------------------
    public void ChargeProduits()
    {
        _tGestionBDD.ChargeProduits();
    }
    public static int GetNbProduits()
    {
        // Safe before the constructor has run: it returns 0 instead of throwing.
        if(_tProduits == null || _tProduits.isEmpty())
        {
            return 0;
        }
        return _tProduits.size();
    }
    public static TProduit GetProduit(int pIDProduit)
    {
        return _tProduits.get(pIDProduit) ;
    }
    public static TProduit GetProduitFromOrdre(int pOrdre)
    {
        // Throws when the position is outside the order list.
        return GetProduit(_tProduitsOrdre2ID.get(pOrdre) );
    }
    //---------------------------------------------------------------------
    //  Ajoute le produit en RAM et dans la BDD en 1 appel.
    //---------------------------------------------------------------------
    public long AjouteProduitRAMBDD(TProduit pTProduit)
    {
        // Memory is updated first so an ID is assigned before the row is inserted. The database
        // insert result is returned.
        AjouteProduitRAM(pTProduit) ;
        return _tGestionBDD.Ajoute(pTProduit) ;
    }
    public void AjouteProduitRAM        (TProduit pTSource)
    {
        // -1 means no ID yet, so the next free one is assigned. The ID is also recorded as the
        // current product in TMProprietes.
        if (pTSource._iIDproduit == TProduit.ID_PRODUIT_UNDEFINED)
        {
            pTSource._iIDproduit = GetProduitNewID();
        }
        TMProprietes._iIDProduitCourant = pTSource._iIDproduit;
        _tProduits             .put(pTSource._iIDproduit, pTSource);
        // There is no duplicate check, so adding an ID already present lists it twice.
        _tProduitsOrdre2ID.add(pTSource._iIDproduit);
        //On régénère les événements pour update
        ConstruitEvenements();
    }
    public int UpdateProduitRAMBDD(TProduit pTProduit)
    {
        UpdateProduitRAM(pTProduit);
        return _tGestionBDD.Update(pTProduit);
    }
    public void UpdateProduitRAM        (TProduit pTCible)
    {
        // Replaces by ID. The order list is untouched, so an update keeps the product's position.
        _tProduits             .put(pTCible._iIDproduit, pTCible);
        //On régénère les événements pour update
        ConstruitEvenements();
    }
    //---------------------------------------------------------------------
    //  SUPPRIME le produit en RAM et dans la BDD en 1 appel.
    //---------------------------------------------------------------------
    public int  SupprimeProduitRAMBDD(int pIDProduit)
    {
        // Returns 0 and leaves the database untouched when the product is refused.
        if (SupprimeProduitRAM(pIDProduit))
        {
            return _tGestionBDD.SupprimeProduit(pIDProduit);
        }
        else
        {
            return 0 ;
        }
    }
    //---------------------------------------------------------------------
    //  SUPPRIME le produit en RAM.
    //---------------------------------------------------------------------
    public boolean SupprimeProduitRAM(int pIDProduit)
    {
        // A product with an exhausted container or a taken dose is kept, so its history stays
        // consistent.
        if (EstUtiliseSurContenantsPasses(pIDProduit)
                || EstUtiliseSurPrisesPasses(pIDProduit))
        {
            return false ;
        }
        else
        {
            //Suppression en cascade
            if (_tContenantsProduit2IDActif.containsKey(pIDProduit))
                SupprimeContenantRAMBDD(_tContenantsProduit2IDActif.get(pIDProduit));
            // GetPriseIDActiveFromIDProduit returns -1 when nothing is pending, and
            // SupprimePriseRAMBDD ignores that value.
            SupprimePriseRAMBDD(GetPriseIDActiveFromIDProduit(pIDProduit));
            _tProduits             .remove(pIDProduit);
            _tProduitsOrdre2ID.remove(TMProprietes._iNumProduitCourant);
            //On régénère les événements pour update
            ConstruitEvenements();
            return true ;
        }
    }
    //---------------------------------------------------------------------
    //  Nous devons déterminer si ce produit a déjà été consommé à travers
    //  un contenant épuisé.
    //---------------------------------------------------------------------
    private static boolean EstUtiliseSurContenantsPasses(int pIDProduit)
    {
        TContenant lTContenant;

        for(Map.Entry<Integer, TContenant> lEntreeContenant: _tContenants.entrySet())
        {
            lTContenant = lEntreeContenant.getValue();
            // Any container in state 3 for this product blocks deletion.
            if(    lTContenant._iEtat       == TContenant.ETAT_TERMINEE
                && lTContenant._iIDproduit == pIDProduit)
            {
                return true ;
            }
        }
        // Thrown containers are kept only in the database, so they are looked up there.
        return _tGestionBDD.EstContenantJete(pIDProduit) ;
    }
    //---------------------------------------------------------------------
    //  Renvoie l'ID d'origine du produit en fonction de son ordre actuel
    //---------------------------------------------------------------------
    public static int ProduitGetOrdre2ID(int pOrdre)
    {
        return _tProduitsOrdre2ID.get(pOrdre);
    }
    //---------------------------------------------------------------------
    //  Je détermine le maximum des ID utilisés + 1
    //---------------------------------------------------------------------
    private static int GetProduitNewID()
    {
        // For example, IDs 0, 4 and 2 give 5, and an empty map gives 0. Deleting the highest ID
        // lets the next add reuse it.
        int lMaxID = -1 ;
        if( _tProduits == null )
        {
            return 0;
        }
        for(Map.Entry<Integer, TProduit> lEntreeProduit: _tProduits.entrySet())
        {
            if(lMaxID < lEntreeProduit.getValue()._iIDproduit)
            {
                lMaxID = lEntreeProduit.getValue()._iIDproduit ;
            }
        }
        return lMaxID + 1 ;
    }
    //---------------------------------------------------------------------
    //  Gestion des contenants de la pharmacie. Accesseurs, mutateurs, etc.
    //  Les événements et la BDD sont mis à jour aussi.
    //---------------------------------------------------------------------
    public void ChargeContenants()
    {
        _tGestionBDD.ChargeContenants();
    }
    public static int GetNbContenants()
    {
        if (_tContenants == null || _tContenants.isEmpty())
        {
            return 0 ;
        }
        return _tContenants.size();
    }
    public static TContenant GetContenant(int pIDContenant)
    {
        return _tContenants.get(pIDContenant) ;
    }
    public static TContenant GetContenantFromOrdre(int pOrdre)
    {
        try
        {
            // An out-of-range position yields null rather than an exception.
            return GetContenant(_tContenantsOrdre2ID.get(pOrdre));
        }
        catch(Exception pErreur)
        {
            return null ;
        }
    }
    public static TContenant GetContenantFromProduit(int pIDProduit)
    {
        // Returns null when the product has no active container.
        if (_tContenantsProduit2IDActif.containsKey(pIDProduit))
        {
            return GetContenant(_tContenantsProduit2IDActif.get(pIDProduit));
        }
        else
        {
            return null;
        }
    }
    //---------------------------------------------------------------------
    //  Ajoute le contenant en RAM et dans la BDD en 1 appel.
    //---------------------------------------------------------------------
    public long AjouteContenantRAMBDD(TContenant pTContenant)
    {
        AjouteContenantRAM(pTContenant) ;
        return _tGestionBDD.Ajoute(pTContenant) ;
    }
    public void AjouteContenantRAM(TContenant pTSource)
    {
        if (pTSource._iIDcontenant == TContenant.ID_CONTENANT_UNDEFINED)
        {
            pTSource._iIDcontenant = GetContenantNewID();
        }
        TMProprietes._iIDContenantCourant = pTSource._iIDcontenant;
        _tContenants           .put(pTSource._iIDcontenant, pTSource);
        _tContenantsOrdre2ID   .add(pTSource._iIDcontenant);
        //S'il est actif, il devient le contenant actif de son produit.
        if (pTSource._iEtat == TContenant.ETAT_OUVERTE || pTSource._iEtat == TContenant.ETAT_NOUVEAU)
        {
            // The latest active container added for a product replaces the previous one in this
            // table.
            _tContenantsProduit2IDActif.put(pTSource._iIDproduit, pTSource._iIDcontenant);
        }
        //Je régénère les événements pour update
        ConstruitEvenements();
    }
    public int UpdateContenantRAMBDD(TContenant pTContenant)
    {
        UpdateContenantRAM(pTContenant);
        return _tGestionBDD.Update(pTContenant);
    }
    public void UpdateContenantRAM        (TContenant pTCible)
    {
        // Only the main map is replaced. The active-container table and the order list keep their
        // entries.
        _tContenants           .put(pTCible._iIDcontenant, pTCible);
        //Je régénère les événements pour update
        ConstruitEvenements();
    }
    //---------------------------------------------------------------------
    //  SUPPRIME le contenant en RAM et dans la BDD en 1 appel.
    //---------------------------------------------------------------------
    public int SupprimeContenantRAMBDD(int pIDContenant)
    {
        SupprimeContenantRAM(pIDContenant);
        return _tGestionBDD.SupprimeContenant(pIDContenant);
    }
    public void SupprimeContenantRAM(int pIDContenant)
    {
        int lOrdreCourant ;
        // The active-container table is not touched here, so it can still hold this ID.
        _tContenants           .remove(pIDContenant);
        //Recherche du rang de l'ID à supprimer
        lOrdreCourant = _tContenantsOrdre2ID.size() - 1 ;
        // Searches from the end. The comparison unboxes the Integer, so values are compared. An
        // absent ID leaves the list unchanged.
        while (lOrdreCourant >= 0 && _tContenantsOrdre2ID.get(lOrdreCourant) != pIDContenant)
        {
            lOrdreCourant -- ;
        }
        if (lOrdreCourant >= 0 && _tContenantsOrdre2ID.get(lOrdreCourant) == pIDContenant)
        {
            _tContenantsOrdre2ID.remove(lOrdreCourant);
        }
    }
    //---------------------------------------------------------------------
    //  Renvoie l'ID original du contenant en fonction de son ordre actuel
    //---------------------------------------------------------------------
    public static int ContenantGetOrdre2ID(int pOrdre)
    {
        // Returns -1 only for an empty list. A position out of range still throws.
        if (_tContenantsOrdre2ID.size() == 0)
        {
            return -1;
        }
        else
        {
            return _tContenantsOrdre2ID.get(pOrdre);
        }
    }
    //---------------------------------------------------------------------
    //  Renvoie l'ordre actuel en fonction de l'ID original du contenant
    //---------------------------------------------------------------------
    public static int ContenantGetID2Ordre(int pIDcontenant)
    {
        boolean lTrouve = false;
        int lIndex    = 0;
        while (lIndex < _tContenantsOrdre2ID.size() && lTrouve == false)
        {
            lTrouve = _tContenantsOrdre2ID.get(lIndex) == pIDcontenant;
            lIndex ++ ;
        }
        // lIndex has already moved one past the match, hence the - 1. A match at position 0 leaves
        // lIndex at 1 and returns 0. No match gives a negative result.
        return (lTrouve ? lIndex : -1) - 1 ;
    }
    //---------------------------------------------------------------------
    //  Je détermine le maximum des ID utilisés + 1
    //---------------------------------------------------------------------
    private static int GetContenantNewID()
    {
        // Same max + 1 rule as for products, but without a null guard, so the map must exist.
        // Thrown boxes live only in the database: their ids count too, so none is handed out again.
        int lMaxID = _tGestionBDD.GetContenantMaxID() ;
        for(Map.Entry<Integer, TContenant> lEntreeContenant: _tContenants.entrySet())
        {
            if (lMaxID < lEntreeContenant.getValue()._iIDcontenant)
            {
                lMaxID = lEntreeContenant.getValue()._iIDcontenant ;
            }
        }
        return lMaxID + 1 ;
    }
    //---------------------------------------------------------------------
    //  JETTE le contenant et en ouvre un nouveau pour le produit.
    //---------------------------------------------------------------------
    public void  JetteContenant(int pIDContenant)
    {
        JetteContenant(GetContenant(pIDContenant));
    }
    /**
     * Marks the container as thrown and persists that. It then opens a fresh container for the
     * same product and removes the old one from memory only. A null container does nothing.
     */
    public void  JetteContenant(TContenant pTContenant)
    {
        if(pTContenant == null)
        {
            return;
        }
        pTContenant.JetteContenant();
        UpdateContenantRAMBDD(pTContenant) ;
        // The replacement is created while the thrown container is still in memory, so
        // GetContenantNewID counts it and the new ID can never reuse the old one. Only then is the
        // old one dropped from memory. Its database row is kept, only updated.
        AjouteNouveauContenant(pTContenant._iIDproduit);
        SupprimeContenantRAM(pTContenant._iIDcontenant);
    }
    //---------------------------------------------------------------------
    //  NOUVEAU CONTENANT pour le produit donné.
    //---------------------------------------------------------------------
    public void AjouteNouveauContenant(int pIDProduit)
    {
        AjouteContenantRAMBDD(new TContenant(GetContenantNewID(), pIDProduit));
    }
    //---------------------------------------------------------------------
    //  Reconstruit la table produit -> contenant actif.
    //---------------------------------------------------------------------
    private void DeduitContenantsActifs()
    {
        TContenant lTContenant;
        // Rebuilt from scratch. If a product has several containers in state 1 or 2, the one
        // iterated last wins, and HashMap order is unspecified.
        _tContenantsProduit2IDActif = new HashMap<Integer, Integer>();
        for(Map.Entry<Integer, TContenant> lEntreeContenant: _tContenants.entrySet())
        {
            lTContenant = lEntreeContenant.getValue();
            if(lTContenant._iEtat == TContenant.ETAT_NOUVEAU || lTContenant._iEtat == TContenant.ETAT_OUVERTE)
            {
                _tContenantsProduit2IDActif.put(lTContenant._iIDproduit, lTContenant._iIDcontenant);
            }
        }
    }
    //---------------------------------------------------------------------
    //  PRISES DU JOUR: Consomme la dose. Si le contenant est périmé et que
    //  c'est autorisé, j'ouvre une nouvelle boite.
    //---------------------------------------------------------------------
    public void  Consomme(Context pContexte, Date pTDateConsommation, Integer pIDProduit, float pDose, boolean pEstDosesInsuffisantesAutorisees, boolean pEstJetteContenantAutomatiquement)
    {
        float lReste = 0;
        TContenant lTContenant = GetContenantFromProduit(pIDProduit);
        // With no active container for the product, nothing is consumed and nothing is written.
        if (lTContenant == null)
        {
            return;
        }
        // Si le contenant est périmé, je m'en débarrasse.
        if (lTContenant.EstPerime() && pEstJetteContenantAutomatiquement)
        {
            // The container is thrown first so an expired one is never consumed from. The
            // replacement is then fetched as the product's active container.
            JetteContenant(lTContenant);
            lTContenant = GetContenantFromProduit(pIDProduit);
        }
        //Si autorisé, j'ouvre une nouvelle boite si les doses ne suffisent pas
        if (lTContenant._fCapaciteRestante < pDose && pEstDosesInsuffisantesAutorisees)
        {
            //Je consomme le reste du contenant, ou 0
            if (lTContenant._fCapaciteRestante > 0)
            {
                lReste = lTContenant._fCapaciteRestante;
            }
            else
            {
                lReste = 0;
            }
            // Remaining stock is used first, floored at zero so a negative remainder adds nothing.
            // For example, 0.25 left and a dose of 1 takes 0.25 here and 0.75 from the new
            // container. Only the memory copy is updated here because JetteContenant persists it
            // right after.
            lTContenant.Consomme(lReste);
            UpdateContenantRAM(lTContenant);
            JetteContenant(lTContenant);

            //Je déduis le manque du nouveau contenant
            lTContenant = GetContenantFromProduit(pIDProduit);
            lTContenant.Consomme(pTDateConsommation, pDose - lReste );
            UpdateContenantRAMBDD(lTContenant);
        }
        else
        {
            // Without permission to open a new container, the whole dose is taken from the current
            // one even when it holds less.
            lTContenant.Consomme(pTDateConsommation, pDose);
            UpdateContenantRAMBDD(lTContenant);
        }
    }
    //---------------------------------------------------------------------
    //  Gestion des prises de la pharmacie. Accesseurs, mutateurs, etc.
    //  Les événements et la BDD sont mis à jour aussi.
    //---------------------------------------------------------------------
    public void ChargePrises()
    {
        _tGestionBDD.ChargePrises();
    }
    public static int GetNbPrises()
    {
        if (_tPrises == null || _tPrises.isEmpty())
        {
            return 0 ;
        }
        return _tPrises.size();
    }
    public static TPrise GetPrise(int pIDPrise)
    {
        // The undefined ID maps to null without any lookup.
        if (pIDPrise == TPrise.ID_PRISE_UNDEFINED)
        {
            return null;
        }
        try
        {
            return _tPrises.get(pIDPrise);
        }
        catch(Exception pErreur)
        {
            return null;
        }
    }
    public static   TPrise  GetPriseFromOrdre(int pOrdre)
    {
        return GetPrise(_tPrisesOrdre2ID.get(pOrdre));
    }
    //---------------------------------------------------------------------
    //  Ajoute la prise en RAM et dans la BDD en 1 appel.
    //---------------------------------------------------------------------
    public long AjoutePriseRAMBDD(TPrise pTPrise)
    {
        AjoutePriseRAM(pTPrise);
        return _tGestionBDD.Ajoute(pTPrise);
    }
    public void AjoutePriseRAM        (TPrise pTSource)
    {
        // -1 means no ID yet, so the next free one is assigned, as for products.
        if( pTSource._iIDprise == TPrise.ID_PRISE_UNDEFINED){
            pTSource._iIDprise=GetPriseNewID() ;
        }

        TMProprietes._iIDPriseCourant=pTSource._iIDprise ;
        _tPrises               .put(pTSource._iIDprise, pTSource);
        _tPrisesOrdre2ID       .add(pTSource._iIDprise);

        //On régénère les événements pour update
        ConstruitEvenements();
    }
    public int UpdatePriseRAMBDD(TPrise pTprise)
    {
        UpdatePriseRAM(pTprise);
        return _tGestionBDD.Update(pTprise);
    }
    public void UpdatePriseRAM        (TPrise pTCible)
    {
        _tPrises               .put(pTCible._iIDprise, pTCible);
        //On régénère les événements pour update
        ConstruitEvenements();
    }
    //---------------------------------------------------------------------
    //  SUPPRIME la prise en RAM et dans la BDD en 1 appel (suppression)
    //---------------------------------------------------------------------
    public static int SupprimePriseActive(int pIDProduit)
    {
        // -1 means no product. Nothing is deleted and 0 is returned.
        if (pIDProduit == TProduit.ID_PRODUIT_UNDEFINED)
        {
            return 0;
        }
        return SupprimePriseRAMBDD(GetPriseIDActiveFromIDProduit(pIDProduit));
    }
    public static int SupprimePriseRAMBDD(int pIDPrise)
    {
        // -1 (no pending dose) is ignored, with no memory or database change, and 0 is returned.
        if (pIDPrise == TPrise.ID_PRISE_UNDEFINED)
        {
            return 0;
        }
        SupprimePriseRAM(pIDPrise);
        return _tGestionBDD.SupprimePrise(pIDPrise);
    }
    public static void SupprimePriseRAM(int pIDPrise)
    {
        if (pIDPrise == TPrise.ID_PRISE_UNDEFINED)
        {
            return;
        }
        _tPrises               .remove(pIDPrise);
        int lOrdreCourant = _tPrisesOrdre2ID.size() - 1;
        // Same backwards search as for containers.
        while (lOrdreCourant >= 0 && _tPrisesOrdre2ID.get(lOrdreCourant) != pIDPrise)
        {
            lOrdreCourant--;
        }
        if (lOrdreCourant >= 0 && _tPrisesOrdre2ID.get(lOrdreCourant) == pIDPrise)
        {
            _tPrisesOrdre2ID.remove(lOrdreCourant);
        }
    }
    //---------------------------------------------------------------------
    //  Renvoie l'ID d'origine de la prise en fonction de son ordre actuel
    //---------------------------------------------------------------------
    public static int PriseGetOrdre2ID(int pOrdre)
    {
        return _tPrisesOrdre2ID.get(pOrdre);
    }
    //---------------------------------------------------------------------
    //  Je détermine le maximum des ID utilisés + 1
    //---------------------------------------------------------------------
    private static int GetPriseNewID()
    {
        int lMaxID = -1 ;
        for(Map.Entry<Integer, TPrise> lEntreePrise:_tPrises.entrySet())
        {
            if (lMaxID < lEntreePrise.getValue()._iIDprise)
            {
                lMaxID = lEntreePrise.getValue()._iIDprise ;
            }
        }
        return lMaxID + 1 ;
    }
    //---------------------------------------------------------------------
    //  PRISES REALISEES: Nous devons déterminer si ce produit a déjà été
    //  consommé à travers le calendrier des prises.
    //---------------------------------------------------------------------
    private static boolean EstUtiliseSurPrisesPasses( int pIDProduit)
    {
        TPrise lTPrise;
        for(Map.Entry<Integer, TPrise> lEntreePrise:_tPrises.entrySet())
        {
            lTPrise = lEntreePrise.getValue();
            if(lTPrise.EstRealisee() && lTPrise._iIDproduit ==pIDProduit)
            {
                return true ;
            }
        }
        return false ;
    }
    //---------------------------------------------------------------------
    //  PRISES PREVUES: Renvoie l'ID de la prise en attente (non effectuée)
    //  du produit, -1 s'il n'y en a pas.
    //---------------------------------------------------------------------
    public static int GetPriseIDActiveFromIDProduit(int pIDProduit)
    {
        TPrise lTPrise;
        for(Map.Entry<Integer, TPrise> lEntreePrise:_tPrises.entrySet())
        {
            lTPrise = lEntreePrise.getValue();
            // A pending dose is one without a done date. If a product has several, which one is
            // returned depends on HashMap order.
            if (lTPrise._iIDproduit == pIDProduit && lTPrise._tDateEffectuee == null)
            {
                return lTPrise._iIDprise;
            }
        }
        return TPrise.ID_PRISE_UNDEFINED;
    }
    //---------------------------------------------------------------------
    //  J'ajoute une prise prévue pour le produit donné, à la date et du
    //  côté donnés.
    //---------------------------------------------------------------------
    public void AjouteNouvellePrise(int pIDProduit, Date pTDatePrise, int pCotePrevu)
    {
        // The ID is computed here, so AjoutePriseRAM keeps it. TPrise reads the product's unit and
        // dose, so the product must already be in memory.
        AjoutePriseRAMBDD(new TPrise(GetPriseNewID(), pIDProduit, pTDatePrise, pCotePrevu));
    }
    //---------------------------------------------------------------------
    //  Gestion des événements.
    //  Appelé à chaque ajout, suppression ou modification d'une entité
    //  de la pharmacie: produit, contenant et prise.
    //  Rien de ceci n'est enregistré en BDD.
    //---------------------------------------------------------------------
    public void ConstruitEvenements()
    {
        // During Initialise the list is left as it is. It is rebuilt once loading ends.
        if (_estChargement)
        {
            return;
        }
        TProduit lTProduit;
        TEvenement lTEvenement;
        TContenant lTContenant;
        TPrise lTPrise;
        boolean lMettreAJourAutresPrises;
        int     lResteJours ;
        // A new list is built each time, so events never pile up. If the maps are missing, the
        // list stays empty.
        _tEvenements = new ArrayList<>();
        //Pharmacie non initialisée
        if (_tProduits == null
                || _tContenants == null
                || _tPrises == null
                )
        {
            return ;
        }
        //---------------------------------------------------------------------
        //  PRISES DANS LE CALENDRIER : ce sont elles qui génèrent les
        //  événements. Les prises déjà réalisées sont ignorées.
        //---------------------------------------------------------------------
        for(Map.Entry<Integer, TPrise> lEntreePrise:_tPrises.entrySet())
        {
            lTPrise   = lEntreePrise.getValue();
            lTProduit = GetProduit(lTPrise._iIDproduit);
            if (lTPrise.EstRealisee())
            {
                continue;
            }
            //0) Vérifier si la prise est en retard
            if (lTPrise.EstRetard())
            {
                lTEvenement = new TEvenement(_tContexte
                                            , TEvenement.ID_EVENT_PRISE_PASSEE
                                            , lTPrise._tDatePrevue
                                            , lTPrise._iIDprise
                                            , lTProduit._sNomProduit
                                            , lTProduit._iIDproduit
                );
                _tEvenements.add(lTEvenement) ;
                // Overdue, today and soon are exclusive. Any of them sets the flag that moves the
                // following occurrences one interval further.
                lMettreAJourAutresPrises = true ;
            }
            //1) vérifier si la prise est prévue aujourd'hui, si oui ajouter l'événement
            else if (lTPrise._tDatePrevue != null && TMProprietes.EcartDates(lTPrise._tDatePrevue) == 0)
            {
                // The event kind depends on whether the product repeats, that is, an interval
                // above 1.
                lTEvenement = new TEvenement(_tContexte
                                            , (lTProduit._iIntervallePrises > 1 ? TEvenement.ID_EVENT_PRISE_AUJOURDHUI : TEvenement.ID_EVENT_PRISE_AUJOURDHUI_EACHDAY)
                                            , lTPrise._tDatePrevue
                                            , lTPrise._iIDprise
                                            , lTProduit._sNomProduit
                                            , lTProduit._iIDproduit
                );
                _tEvenements.add(lTEvenement) ;
                lMettreAJourAutresPrises = true ;
            }
            //2) sinon, vérifier si la prise est prévue bientôt, imminence en
            //   conséquence si oui.
            else if (lTPrise.EstBientot(lTProduit._iAlerteDelai))
            {
                lTEvenement = new TEvenement(_tContexte
                                            , TEvenement.ID_EVENT_PRISE_BIENTOT
                                            , lTPrise._tDatePrevue
                                            , lTPrise._iIDprise
                                            , lTProduit._sNomProduit
                                            , lTProduit._iIDproduit
                );
                _tEvenements.add(lTEvenement) ;
                lMettreAJourAutresPrises = true ;
            }
            else
            {
              lMettreAJourAutresPrises = false ;
            }
            //3) vérifier si la prise est non planifiée
            if (lTPrise._tDatePrevue == null)
            {
                // Not exclusive with the three checks above. Since those all need a date, an
                // unscheduled dose gets this event alone.
                lTEvenement = new TEvenement(_tContexte
                                            , TEvenement.ID_EVENT_PRISE_NON_PREVUE
                                            , null
                                            , lTPrise._iIDprise
                                            , lTProduit._sNomProduit
                                            , lTProduit._iIDproduit
                );
                _tEvenements.add(lTEvenement) ;
            }
            //---------------------------------------------------------------------
            //  STATUT DU CONTENANT ACTIF: s'il est vide, bientôt vide, périmé
            //  ou périssable, un événement est ajouté.
            //---------------------------------------------------------------------
            lTContenant = GetContenantFromProduit(lTPrise._iIDproduit);
            // Single-use products never get container events.
            if (lTContenant != null
                    && !lTProduit.EstUsageUnique()
                    )
            {
                //Informer si vide
                if (lTContenant.EstVide())
                {
                    lTEvenement = new TEvenement(_tContexte
                                                , TEvenement.ID_EVENT_CONTENANT_VIDE
                                                , lTPrise._tDatePrevue
                                                , lTContenant._iIDcontenant
                                                , lTProduit._sNomProduit
                                                , lTProduit._iIDproduit
                    );
                    _tEvenements.add(lTEvenement) ;
                }
                else
                //Déterminer quand il sera vide.
                if (lTPrise._fDosePrevue > 0.01f
                    && lTPrise._tDatePrevue != null)
                {
                    // The cast truncates the quotient before the interval multiplies it. With 2.5
                    // left, 1 per dose and a 7-day interval, this gives 2 × 7 = 14 days, not 17.5.
                    // The 0.01 threshold above keeps this division away from a zero dose.
                    lResteJours = (int) (lTContenant._fCapaciteRestante / lTPrise._fDosePrevue) * lTProduit._iIntervallePrises;
                    lTEvenement = new TEvenement(_tContexte
                                                , TEvenement.ID_EVENT_CONTENANT_VIDE_FUTUR
                                                , TMProprietes.GetDateDans(lTPrise._tDatePrevue, lResteJours)
                                                , lTContenant._iIDcontenant
                                                , lTProduit._sNomProduit
                                                , lTProduit._iIDproduit
                    );
                    _tEvenements.add(lTEvenement) ;
                }
                //J'informe d'un contenant périmé ou d'une péremption à venir.
                if (lTContenant.EstPerime())
                {
                    // Expired takes precedence. Otherwise, any known expiry date gets its own
                    // event.
                    lTEvenement = new TEvenement(_tContexte
                                                , TEvenement.ID_EVENT_CONTENANT_PERIMEE
                                                , lTContenant._tDatePeremption
                                                , lTContenant._iIDcontenant
                                                , lTProduit._sNomProduit
                                                , lTProduit._iIDproduit
                    );
                    _tEvenements.add(lTEvenement) ;
                }
                else
                //A-t-il une date de péremption?
                if (lTContenant._tDatePeremption != null)
                {
                    lTEvenement = new TEvenement(_tContexte
                                                , TEvenement.ID_EVENT_CONTENANT_PERIMEE_FUTUR
                                                , lTContenant._tDatePeremption
                                                , lTContenant._iIDcontenant
                                                , lTProduit._sNomProduit
                                                , lTProduit._iIDproduit
                    );
                    _tEvenements.add(lTEvenement) ;
                }
            }
            //---------------------------------------------------------------------
            //  Ajouter les événements associés aux prises s'il s'agit d'une
            //      1) programmée
            //      2) multi prises. Ajouter les 3 prochaines
            //---------------------------------------------------------------------
            AjouteNProchainesPrisesAuxEvenements(lTPrise._tDatePrevue, lMettreAJourAutresPrises, lTProduit._iIntervallePrises, lTPrise._iIDproduit, lTProduit._sNomProduit);
        }
        // TEvenement must be Comparable for this sort, and the order is the one it defines.
        Collections.sort(_tEvenements);
    }
    //---------------------------------------------------------------------
    //  Ajouter les événements associés aux prises suivantes s'il s'agit
    //  d'une multi prises.
    //---------------------------------------------------------------------
    private void AjouteNProchainesPrisesAuxEvenements(  Date        pTDate
                                                      , boolean     pMettreAJourAutresPrises
                                                      , int         pIntervalleAutresPrises
                                                      , int         pIDProduit
                                                      , String      pNomProduit)
    {
        int lReste;
        if(    pTDate == null
            || pIntervalleAutresPrises <= 1
            )
        {
            // Nothing is projected for an unscheduled dose or for a product with an interval of 1
            // or less.
            return;
        }
        if(pMettreAJourAutresPrises)
        {
            // When the current dose already has an event, projection starts one interval later.
            // Planned day D with interval 10 gives D+10, D+20, D+30; otherwise D, D+10, D+20.
            pTDate = TMProprietes.GetDateDans(pTDate, pIntervalleAutresPrises);
        }
        for(lReste = 0; lReste < 3; lReste++)
        {
            // The product ID is passed both as the entity ID and as the product ID.
            TEvenement lTEvenement = new TEvenement(_tContexte
                                                , TEvenement.ID_EVENT_PRODUIT_PRISE_FUTURE
                                                , pTDate
                                                , pIDProduit
                                                , pNomProduit
                                                , pIDProduit
            );
            _tEvenements.add(lTEvenement) ;
            pTDate = TMProprietes.GetDateDans(pTDate, pIntervalleAutresPrises);
        }
    }
    //---------------------------------------------------------------------
    //  Renvoie la dernière prise effectuée.
    //---------------------------------------------------------------------
    TPrise GetDernierePrise()
    {
        Date lTDernierePrise = null;
        TPrise lTDernierePriseCalendrier = null;

        if (_tPrises == null) {
            return null;
        }
        for (Map.Entry<Integer, TPrise> lEntreePrise : _tPrises.entrySet())
        {
            TPrise lTPrise = lEntreePrise.getValue();
            // Only a strictly later done date replaces the current pick, so on a tie the first one
            // iterated is kept. Returns null when no dose has been taken.
            if (lTPrise._tDateEffectuee != null
                    && (lTDernierePrise == null || lTDernierePrise.before(lTPrise._tDateEffectuee))) {
                lTDernierePriseCalendrier = lTPrise;
                lTDernierePrise = lTDernierePriseCalendrier._tDateEffectuee;
            }
        }
        return lTDernierePriseCalendrier;
    }
    //---------------------------------------------------------------------
    //  Renvoie, parmi les prises non effectuées, celle dont la date prévue
    //  est la plus tardive.
    //---------------------------------------------------------------------
    TPrise GetProchainePrise()
    {
        Date lTProchainePrise = null;
        TPrise lTProchainePriseCalendrier = null;
        if (_tPrises == null) {
            return null;
        }
        for (Map.Entry<Integer, TPrise> lEntreePrise : _tPrises.entrySet())
        {
            TPrise lTPrise = lEntreePrise.getValue();
            // Same tie rule. Returns null when no pending dose has a planned date.
            if (lTPrise._tDatePrevue != null
                    && (lTProchainePrise == null || lTProchainePrise.before(lTPrise._tDatePrevue))
                    && lTPrise._tDateEffectuee == null) // La prise n'a pas encore été faite
            {
                lTProchainePriseCalendrier = lTPrise;
                lTProchainePrise = lTProchainePriseCalendrier._tDatePrevue;
            }
        }
        return lTProchainePriseCalendrier;
    }
}
