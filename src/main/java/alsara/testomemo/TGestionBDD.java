package alsara.testomemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * {@link TGestionBDD} <br/><br/>
 * 
 * Gestion de la base de données <br/><br/>
 *
 */
public class TGestionBDD {

    // Base locale (défaut)
    public static final String  NOM_INTERNAL_BDD        	    = "TestoMemo.db";
    public static final String  NOM_OLD_BDD        	    		= "TestoMemo.db";
    public static final String  NOM_BDD_UNREADABLE        	    = "TransMemoUnreadable.db";
    public static final String  NOM_DEFAULT_EXTERNAL_BDD        = "TransMemo.db";

    /**
     * Several tables reuse the same column names (UNITE, ETAT, ID_PRODUIT, DATE), so each table
     * has its own constants even where the text is equal.
     */
    public static final String TABLE_PRODUITS = "PRODUITS";
        public static final String COL_PRODUITS_IDPRODUIT = "ID_PRODUIT";
        public static final String COL_PRODUITS_NOM_PRODUIT = "NOM_PRODUIT";
        public static final String COL_PRODUITS_IDMOLECULE = "ID_MOLECULE";
        public static final String COL_PRODUITS_UNITE = "UNITE";
        public static final String COL_PRODUITS_DOSE_PRISE = "DOSE_PRISE";
        public static final String COL_PRODUITS_CAPACITE = "CAPACITE";
        public static final String COL_PRODUITS_JOURS_DLC = "JOURS_DLC";
        public static final String COL_PRODUITS_INTERVALLE_PRISES = "INTERVALLE";
        public static final String COL_PRODUITS_DELAI_ALERTE = "DELAI_ALERTE";
        public static final String COL_PRODUITS_GESTION_COTE = "GESTION_COTE";
        public static final String COL_PRODUITS_ETAT = "ETAT";
        public static final String COL_PRODUITS_NOTIFICATIONS = "NOTIFICATIONS";
    public static final String TABLE_CONTENANTS = "CONTENANTS";
        public static final String COL_CONTENANTS_IDCONTENANT = "ID_CONTENANT";
        public static final String COL_CONTENANTS_UNITE = "UNITE";
        public static final String COL_CONTENANTS_IDPRODUIT = "ID_PRODUIT";
        public static final String COL_CONTENANTS_CAPACITE_RESTANTE = "CAPACITE_RESTANTE";
        public static final String COL_CONTENANTS_CAPACITE_UTILISEE = "CAPACITE_UTILISEE";
        public static final String COL_CONTENANTS_ETAT = "ETAT";
        public static final String COL_CONTENANTS_DATE_OUVERTURE = "DATE_OUVERTURE";
        public static final String COL_CONTENANTS_DATE_PEREMPTION = "DATE_PEREMPTION";
    public static final String TABLE_PRISES = "PRISES";
        public static final String COL_PRISES_IDPRISE = "ID_PRISE";
        public static final String COL_PRISES_UNITE = "UNITE";
        public static final String COL_PRISES_IDPRODUIT = "ID_PRODUIT";
        public static final String COL_PRISES_DOSE_PREVUE = "DOSE_PREVUE";
        public static final String COL_PRISES_DOSE_REELLE = "DOSE_REELLE";
        public static final String COL_PRISES_DATE_PREVUE = "DATE_PREVUE";
        public static final String COL_PRISES_DATE_REELLE = "DATE_REELLE";
        public static final String COL_PRISES_COTE_PREVU = "COTE_PREVU";
        public static final String COL_PRISES_COTE_REEL = "COTE_REEL";
    public static final String TABLE_BIENETRE = "BIENETRE";
        public static final String COL_BIENETRE_DATE = "DATE";
        public static final String COL_BIENETRE_IDCRITERE = "ID_CRITERE";
        public static final String COL_BIENETRE_VALEUR = "VALEUR";
    public static final String TABLE_NOTES = "NOTES";
        public static final String COL_NOTES_DATE = "DATE";
        public static final String COL_NOTES_NOTES = "NOTES";
    public static final String TABLE_SETTINGS = "SETTINGS";
        /**
         * The setting name lives in column ID and is the key UpdateSetting matches on; values are
         * written as text.
         */
        public static final String COL_SETTINGS_VARIABLE = "ID";
        public static final String COL_SETTINGS_VALEUR = "VALEUR";

    private MaBase _tTBase;
    private SQLiteDatabase _tBDD;

    private static final int VERSION_BDD = 4;


    
    /**
     * Constructeur de la base 
     *
     * @param context   Contexte
     * */
    public TGestionBDD(Context context) {
        Create(context);
    }
    
    
    /**
     * Ouvre la base
     *
     * @param context   Contexte
     * */
    public void Create(Context context) {
        // A null context leaves _tTBase as it was, which is null on first construction, and Open
        // then cannot work.
        if (context != null)
        	_tTBase = new MaBase(context, NOM_INTERNAL_BDD, null, VERSION_BDD);
    }
    
    
    /**
     * Ouverture de la base
     * */
    public void Open() {
        // Every public method opens before and closes after its own work. The exceptions are the
        // update methods called with alreadyOpen true, which rely on a caller's Open.
        _tBDD = _tTBase.getWritableDatabase();
    }

    
    /**
     * Fermeture de la base
     * */
    public void Close() {
        _tBDD.close();
    }


    /**
     * Lorsque l'auto-save est défini, on sauvegarde la base en externe
     * */
    public void CheckAutoSave() {
        // test si l'auto-save est défini
        if(TMProprietes._tSettings._estAutoSave) {
            // Ecriture du fichier en externe...
            ExporteBDD(TMProprietes._tSettings._sPath, TMProprietes._tSettings._sFilename );
        }
    }

    
    /**
     * Retourne la base de données
     *
     * @return Base de donnees
     * */
    public SQLiteDatabase GetBDD() {
        // Returns the last handle set by Open; it is closed after Close and null before any Open.
        return _tBDD;
    }
    
    
    /**
     * Cree ou update une valeur de ContentValues a partir d'un produit
     *
     * @param tProduit   Produit
     *
     * @return 	Valeurs
     * */
    private ContentValues GetContentValues(TProduit tProduit) {
        ContentValues values = new ContentValues();
        // The id is part of the values, so inserts use the object's id. Updates rewrite it with
        // the same value the WHERE clause matches.
        values.put(COL_PRODUITS_IDPRODUIT, tProduit._iIDproduit);               // Id Produit
        values.put(COL_PRODUITS_NOM_PRODUIT, tProduit._sNomProduit);            // Nom du produit
        values.put(COL_PRODUITS_IDMOLECULE, tProduit._iIDMolecule);             // Id de la molécule
        values.put(COL_PRODUITS_UNITE, tProduit._iUnite);                       // Unité de mesure
        values.put(COL_PRODUITS_DOSE_PRISE, tProduit._fDoseParPrise);           // Dose par prise
        values.put(COL_PRODUITS_CAPACITE, tProduit._fCapacite);                 // Nombre de doses par contenant
        values.put(COL_PRODUITS_JOURS_DLC, tProduit._iJoursConservationApresOuverture);     	// Nombre de jours de conservation du produit
        values.put(COL_PRODUITS_INTERVALLE_PRISES, tProduit._iIntervallePrises);        	// Intervalle entre chaque prises
        values.put(COL_PRODUITS_DELAI_ALERTE, tProduit._iAlerteDelai);          // Delai avant notification
        // Stored as 1 or 0 and read back as true for any value above 0.
        values.put(COL_PRODUITS_GESTION_COTE, tProduit._estGestionCote?1:0);    // Gestion de la cote
        values.put(COL_PRODUITS_ETAT, tProduit._iEtat);                         // Etat
        // Stockage des notifications sous la forme d'un flag
        int bitnotifications = 0;
        // Each notification switch gets its own bit: 1 active, 2 prise soon, 4 prise missed, 8
        // empty box, 16 expired box. Example: active and empty box only gives 1 + 8 = 9. The masks
        // in cursorToProduit must use the same values, or stored products load with other switches
        // turned on.
        if(tProduit._estNotificationsActives)           bitnotifications+=TProduit.NOTIF_ALL;
        if(tProduit._estNotificationsPriseBientot)      bitnotifications+=TProduit.NOTIF_SOON;
        if(tProduit._estNotificationsPrisePassee)       bitnotifications+=TProduit.NOTIF_PAST;
        if(tProduit._estNotificationsBoiteVide)         bitnotifications+=TProduit.NOTIF_EMPTY;
        if(tProduit._estNotificationsBoitePerimee)      bitnotifications+=TProduit.NOTIF_DLC;
        values.put(COL_PRODUITS_NOTIFICATIONS, bitnotifications);               // Notifications

        return values;
    }
    
    
    /**
     *	Ajoute un produit
     *
     * @param tProduit   Produit
     *
     * @return 	id
     * */
    public long Ajoute(TProduit tProduit) {
        Open();
        ContentValues values = GetContentValues(tProduit);
        // insert returns the new row id, or -1 if the row could not be written.
        long insertId = _tBDD.insert(TABLE_PRODUITS, null, values);
        Close();
    	return insertId;
    }
    
    
    /**
     * Charge tous les produits dans la RAM
     * */
    public void ChargeProduits() {
        Open();
        Cursor cursor = _tBDD.rawQuery("SELECT  * FROM " + TABLE_PRODUITS, null);
        if (cursor.moveToFirst()) {
            do {
                TMProprietes._tPharmacie.AjouteProduitRAM(cursorToProduit(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
    }

    
    /**
     * Crée un produit à partir d'un curseur de produit
     *
     * @param cursor   Curseur
     *
     * @return 	Produit
     * */
    private TProduit cursorToProduit(Cursor cursor) {
        TProduit tProduit = new TProduit();
        tProduit._iIDproduit = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_IDPRODUIT));
        tProduit._sNomProduit = cursor.getString(cursor.getColumnIndex(COL_PRODUITS_NOM_PRODUIT));
        tProduit._iIDMolecule = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_IDMOLECULE));
        tProduit._iUnite = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_UNITE));
        tProduit._fDoseParPrise = cursor.getFloat(cursor.getColumnIndex(COL_PRODUITS_DOSE_PRISE));
        tProduit._fCapacite = cursor.getFloat(cursor.getColumnIndex(COL_PRODUITS_CAPACITE));
        tProduit._iJoursConservationApresOuverture = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_JOURS_DLC));
        tProduit._iIntervallePrises = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_INTERVALLE_PRISES));
        tProduit._iAlerteDelai = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_DELAI_ALERTE));
        tProduit._estGestionCote = (cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_GESTION_COTE)) > 0);
        tProduit._iEtat = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_ETAT));
        // Récupération sous la forme d'un flag
        int bitnotifications = cursor.getInt(cursor.getColumnIndex(COL_PRODUITS_NOTIFICATIONS));


        // Each test isolates one bit of the stored value, so 9 gives active and empty box true and
        // the other three false. Bits above 16 are ignored.
        tProduit._estNotificationsActives = (bitnotifications&TProduit.NOTIF_ALL)!=0;
        tProduit._estNotificationsPriseBientot = (bitnotifications&TProduit.NOTIF_SOON)!=0;
        tProduit._estNotificationsPrisePassee = (bitnotifications&TProduit.NOTIF_PAST)!=0;
        tProduit._estNotificationsBoiteVide = (bitnotifications&TProduit.NOTIF_EMPTY)!=0;
        tProduit._estNotificationsBoitePerimee = (bitnotifications&TProduit.NOTIF_DLC)!=0;

        return tProduit;
    }
    
    
    /**
     *	Modifie un produit
     *
     * @param tProduit   Produit
     *
     * @return 	nombre de lignes modifiees
     * */
    public int Update(TProduit tProduit) {
        Open();
        ContentValues values = GetContentValues(tProduit);
        // No row is inserted when the id is absent; the result is then 0.
        int iRes = _tBDD.update(TABLE_PRODUITS, values, COL_PRODUITS_IDPRODUIT + " = " + tProduit._iIDproduit, null);
        Close();
    	return iRes;
    }

    
    /**
     *	Supprime un produit
     *
     * @param iIDProduit   		Id du produit à supprimer
     *
     * @return 	nombre de lignes supprimees
     * */
    public int SupprimeProduit(int iIDProduit) {
        Open();
        // Only the product row is removed; its containers and prises in the other tables are not
        // touched here.
        int iRes = _tBDD.delete(TABLE_PRODUITS, COL_PRODUITS_IDPRODUIT + " = " + iIDProduit, null);
        Close();
        return iRes;
    }

    


    /**
     * Cree ou update une valeur de ContentValues a partir d'un contenant
     *
     * @param tContenant   	contenant
     *
     * @return 	Valeurs
     * */
    private ContentValues GetContentValues(TContenant tContenant) {
        ContentValues values = new ContentValues();
        values.put(COL_CONTENANTS_IDCONTENANT, tContenant._iIDcontenant);                   // Id du contenant
        values.put(COL_CONTENANTS_IDPRODUIT, tContenant._iIDproduit);                       // Id du produit dans le contenant
        values.put(COL_CONTENANTS_UNITE, tContenant._iUnite);                               // Unité de mesure pour la capacité restante
        values.put(COL_CONTENANTS_CAPACITE_RESTANTE, tContenant._fCapaciteRestante);        // Quantité restante
        values.put(COL_CONTENANTS_CAPACITE_UTILISEE, tContenant._fCapaciteUtilisee);        // Capacité utilisée
        // A missing date is written as SQL NULL. A NULL opening date never satisfies the >= filter
        // in CalculeStatContenants, so such containers are left out of dated statistics.
        values.put(COL_CONTENANTS_DATE_OUVERTURE, tContenant._tDateOuverture!=null?tContenant._tDateOuverture.getTime():null);              // Date d'ouverture du produit
        values.put(COL_CONTENANTS_DATE_PEREMPTION, tContenant._tDatePeremption!=null?tContenant._tDatePeremption.getTime():null);            // Date de péremption du produit
        values.put(COL_CONTENANTS_ETAT, tContenant._iEtat);                                 // Etat du contenant

        return values;
    }
        
    
    /**
     *	Ajoute un contenant
     *
     * @param tContenant  	Contenant
     *
     * @return 	id
     * */
    public long Ajoute(TContenant tContenant) {
        Open();

        ContentValues values = GetContentValues(tContenant);
        long insertId = _tBDD.insert(TABLE_CONTENANTS, null, values);

        Close();
    	return insertId;
    }

    
    /**
     * Charge dans la RAM tous les contenants dont l'état n'est pas 3
     * */
    public void ChargeContenants() {
        Open();
        // State 3 containers are never loaded into RAM; CalculeStatContenants reads only those.
        Cursor cursor = _tBDD.rawQuery("SELECT  * FROM " + TABLE_CONTENANTS + " where " + COL_CONTENANTS_ETAT + "<>3", null);
        if (cursor.moveToFirst()) {
            do {
                TMProprietes._tPharmacie.AjouteContenantRAM(cursorToContenant(cursor));
            } while (cursor.moveToNext());
        }            
        cursor.close();
        Close();
    }


    /**
     * Calcule les stats des contenants à l'état 3 (éventuellement depuis une date d'ouverture minimale)
     *
     * @param tDateOuvertureMin   		Date d'ouverture minimale pour la récupération des données
     * */
    public void CalculeStatContenants(Date tDateOuvertureMin) {
        Open();
        // The bound is compared in milliseconds, the unit that GetContentValues writes through
        // getTime(). With a null date, every state 3 container is read.
        String stQry = "SELECT  * FROM " + TABLE_CONTENANTS + " where " + COL_CONTENANTS_ETAT + " = 3"
                + (tDateOuvertureMin!=null?" and " + COL_CONTENANTS_DATE_OUVERTURE + ">=" + tDateOuvertureMin.getTime():"");
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        if (cursor.moveToFirst()) {
            do {
                TStatistiques.IntegreContenant(cursorToContenant(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
    }


    /**
     * Crée un contenant à partir d'un curseur de contenant
     *
     * @param cursor Curseur
     *
     * @return Contenant
     * */
    private TContenant cursorToContenant(Cursor cursor) {
        TContenant tContenant = new TContenant();
        // Id du contenant
        tContenant._iIDcontenant = cursor.getInt(cursor.getColumnIndex(COL_CONTENANTS_IDCONTENANT));
        // Id du produit dans le contenant
        tContenant._iIDproduit = cursor.getInt(cursor.getColumnIndex(COL_CONTENANTS_IDPRODUIT));
        // Unité de mesure pour la capacité restante
        tContenant._iUnite = cursor.getInt(cursor.getColumnIndex(COL_CONTENANTS_UNITE));
        // Quantité restante
        tContenant._fCapaciteRestante = cursor.getFloat(cursor.getColumnIndex(COL_CONTENANTS_CAPACITE_RESTANTE));
        // Capacité utilisée
        tContenant._fCapaciteUtilisee =  cursor.getFloat(cursor.getColumnIndex(COL_CONTENANTS_CAPACITE_UTILISEE));
        // Date d'ouverture du produit
        long lDate = cursor.getLong(cursor.getColumnIndex(COL_CONTENANTS_DATE_OUVERTURE));
        // A 0 value is read as no date, so a container whose date is exactly the epoch would load
        // with a null date.
        if(lDate!=0) {
            tContenant._tDateOuverture = new Date(lDate);
        }
        // Date de péremption du produit
        lDate = cursor.getLong(cursor.getColumnIndex(COL_CONTENANTS_DATE_PEREMPTION));
        if(lDate!=0) {
            tContenant._tDatePeremption = new Date(lDate);
        }
        // Etat du contenant
        tContenant._iEtat = cursor.getInt(cursor.getColumnIndex(COL_CONTENANTS_ETAT));

        return tContenant;
    }


    /**
     *	Modifie un contenant
     *
     * @param tContenant   		Contenant à modifier
     *
     * @return 	nombre de lignes modifiees
     * */
    public int Update(TContenant tContenant) {
        Open();
        ContentValues values = GetContentValues(tContenant);
        int iRes = _tBDD.update(TABLE_CONTENANTS, values, COL_CONTENANTS_IDCONTENANT + " = " + tContenant._iIDcontenant, null);
        Close();
        return iRes;
    }

    
    /**
     *	Supprime un contenant
     *
     * @param iIDContenant   	Id du contenant à supprimer
     *
     * @return 	nombre de lignes supprimees
     * */
    public int SupprimeContenant(int iIDContenant) {
        Open();
        int iRes = _tBDD.delete(TABLE_CONTENANTS, COL_CONTENANTS_IDCONTENANT + " = " + iIDContenant, null);
        Close();
    	return iRes;
    }

    /**
     *	Indique si un produit a un contenant à l'état 3 (jeté)
     * */
    public boolean EstContenantJete(int iIDProduit) {
        Open();
        long lNb = DatabaseUtils.queryNumEntries(_tBDD, TABLE_CONTENANTS, COL_CONTENANTS_IDPRODUIT + " = ? and " + COL_CONTENANTS_ETAT + " = ?", new String[] { "" + iIDProduit, "" + TContenant.ETAT_TERMINEE });
        Close();
        return lNb > 0;
    }

    /**
     *	Plus grand ID de contenant en base, jetés compris (-1 si aucun)
     * */
    public int GetContenantMaxID() {
        Open();
        long lMax = DatabaseUtils.longForQuery(_tBDD, "select ifnull(max(" + COL_CONTENANTS_IDCONTENANT + "), -1) from " + TABLE_CONTENANTS, null);
        Close();
        return (int) lMax;
    }

    /**
     *	Supprime les contenants à l'état 1 d'un produit
     *
     * @param iIDProduit  	Id du produit dont les contenants doivent être supprimés
     *
     * @return 	Nombre de contenants supprimes
     * */
    public int SupprimeContenantNeufProduit(int iIDProduit) {
        Open();
        // Only this product's containers in state 1 are removed; containers in other states are
        // kept.
        int iRes = _tBDD.delete(TABLE_CONTENANTS, COL_CONTENANTS_IDPRODUIT + " = " + iIDProduit +
                " and " + COL_CONTENANTS_ETAT + "=1", null);
        Close();
        return iRes;
    }
    

    
    /**
     * Cree ou update une valeur de ContentValues a partir d'une prise
     *
     * @param tPrise   	Prise
     *
     * @return 	Valeurs
     * */
    private ContentValues GetContentValues(TPrise tPrise) {
        ContentValues values = new ContentValues();
        values.put(COL_PRISES_IDPRISE, tPrise._iIDprise);               		// Id prise
        values.put(COL_PRISES_IDPRODUIT, tPrise._iIDproduit);           		// Id produit
        values.put(COL_PRISES_UNITE, tPrise._iUnite);                   		// Unité de mesure
        values.put(COL_PRISES_DOSE_PREVUE, tPrise._fDosePrevue);        		// Dose prévue
        values.put(COL_PRISES_DOSE_REELLE, tPrise._fDoseReelle);        		// Dose réelle
        // A missing date is stored as 0 here, while contenants store NULL. The prise queries
        // therefore test both NULL and 0, and cursorToPrise turns 0 back into no date.
        values.put(COL_PRISES_DATE_PREVUE, tPrise._tDatePrevue!=null?tPrise._tDatePrevue.getTime():0);           // Date prévue de la prise
        values.put(COL_PRISES_DATE_REELLE, tPrise._tDateEffectuee!=null?tPrise._tDateEffectuee.getTime():0);       // Date réelle de la prise
        values.put(COL_PRISES_COTE_PREVU, tPrise._iCotePrevu);         			// Côté prévu
        values.put(COL_PRISES_COTE_REEL, tPrise._iCoteEffectue);       		// Côté effectué
        return values;
    }
    
    
    /**
     *	Ajoute une prise
     *
     * @param tPrise   	Prise
     *
     * @return 	id
     * */
    public long Ajoute(TPrise tPrise) {
        Open();
        ContentValues values = GetContentValues(tPrise);
        long insertId = _tBDD.insert(TABLE_PRISES, null, values);
        Close();
    	return insertId;
    }
    
    
    /**
     * Charge le récapitulatif des prises
     * */
    public void ChargePrises() {
        Open();
        // On récupère la dernière prise prévue pour chaque produit...
        String stQry = "SELECT l.* FROM " + TABLE_PRISES + " l "
                + " INNER JOIN "
                + " ( SELECT " + COL_PRISES_IDPRODUIT + ", MAX(" + COL_PRISES_DATE_PREVUE + ") AS maxDate"
                + " FROM " + TABLE_PRISES + " where (" + COL_PRISES_DATE_REELLE + " is null or " + COL_PRISES_DATE_REELLE + " =0 ) "
                + " GROUP BY " + COL_PRISES_IDPRODUIT + " ) groupel "
                + " ON l." + COL_PRISES_IDPRODUIT + " = groupel." + COL_PRISES_IDPRODUIT
                + " AND l." + COL_PRISES_DATE_PREVUE + " = groupel.maxDate ";
        // The subquery takes, for each product, the latest planned date among prises not yet taken
        // (real date NULL or 0). The join then returns the full rows at that date. Example:
        // pending prises for product 5 planned at 1000 and 2000 give only the one at 2000. Two
        // pending prises both planned at 2000 would both be returned. A product with no pending
        // prise contributes nothing here.
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        if (cursor.moveToFirst()) {
            do {
                TMProprietes._tPharmacie.AjoutePriseRAM(cursorToPrise(cursor));
            } while (cursor.moveToNext());
        }

        // On parcourt tous les produits...
        Iterator it = TPharmacie._tProduits.entrySet().iterator();
        // Taken prises are looked up only for products held in TPharmacie._tProduits. Products
        // must therefore already be in RAM (ChargeProduits) before this runs, and a product
        // present only in the table gets none. All these queries share the single connection
        // opened at the start.
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            TProduit tProduit = (TProduit) pairs.getValue();

            // Pour chaque produit, on récupère les 3 dernières prises effectuées...
            String stQryPrisesEffectuees = "SELECT  * FROM " + TABLE_PRISES + " where " + COL_PRISES_DATE_REELLE + " is not null and " + COL_PRISES_DATE_REELLE + " <> 0 and " +  COL_PRISES_IDPRODUIT + " = " + tProduit._iIDproduit + " order by " + COL_PRISES_DATE_REELLE + " desc  limit 3" ;
            // Taken means a real date that is neither NULL nor 0. The newest come first and the
            // limit is 3, so at most three taken prises per product reach RAM besides the pending
            // one.
            Cursor curPrisesEffectuees = _tBDD.rawQuery(stQryPrisesEffectuees, null);
            if (curPrisesEffectuees.moveToFirst()) {
                do {
                    TMProprietes._tPharmacie.AjoutePriseRAM(cursorToPrise(curPrisesEffectuees));
                } while (curPrisesEffectuees.moveToNext());
            }
            curPrisesEffectuees.close();
        }


        cursor.close();
        Close();
    }


    /**
     * Calcule les stats des prises depuis une date donnée
     *
     * @param tDateMin   		Date minimale pour la récupération des prises
     * */
    public void CalculeStatPrises(Date tDateMin) {
        Open();
        // Sorted by ascending real date, so statistics receive prises oldest first. A null
        // tDateMin keeps every taken prise.
        String stQry = "SELECT  * FROM " + TABLE_PRISES + " where " + COL_PRISES_DATE_REELLE + " is not null and " + COL_PRISES_DATE_REELLE + " <>0 "
                                        + (tDateMin!=null?"and " + COL_PRISES_DATE_REELLE + ">=" + tDateMin.getTime() + " ":"")
                                        + "order by " + COL_PRISES_DATE_REELLE ;
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        if (cursor.moveToFirst()) {
            do {
                TStatistiques.IntegrePrise(cursorToPrise(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
    }


    /**
     * Crée une prise à partir d'un curseur de prise
     *
     * @param cursor   Curseur
     *
     * @return 	Prise
     * */
    private TPrise cursorToPrise(Cursor cursor) {
        TPrise tPrise = new TPrise();
        // Id prise
        tPrise._iIDprise = cursor.getInt(cursor.getColumnIndex(COL_PRISES_IDPRISE));
        // Id produit
        tPrise._iIDproduit = cursor.getInt(cursor.getColumnIndex(COL_PRISES_IDPRODUIT));
        // Unité de mesure
        tPrise._iUnite = cursor.getInt(cursor.getColumnIndex(COL_PRISES_UNITE));
        // Dose prévue
        tPrise._fDosePrevue = cursor.getFloat(cursor.getColumnIndex(COL_PRISES_DOSE_PREVUE));
        // Dose réelle
        tPrise._fDoseReelle =  cursor.getFloat(cursor.getColumnIndex(COL_PRISES_DOSE_REELLE));

        // 0 stands for no date, matching the 0 that GetContentValues writes for a null date.
        long lDate = cursor.getLong(cursor.getColumnIndex(COL_PRISES_DATE_PREVUE));
        if(lDate!=0) {
            // Date prévue de la prise
            tPrise._tDatePrevue = new Date(lDate);
        }
        lDate = cursor.getLong(cursor.getColumnIndex(COL_PRISES_DATE_REELLE));
        if(lDate!=0) {
            tPrise._tDateEffectuee = new Date(lDate);
        }
        // Côté prévu
        tPrise._iCotePrevu = cursor.getInt(cursor.getColumnIndex(COL_PRISES_COTE_PREVU));
        // Côté réel
        tPrise._iCoteEffectue = cursor.getInt(cursor.getColumnIndex(COL_PRISES_COTE_REEL));

        return tPrise;
    }


    /**
     *	Modifie une prise
     *
     * @param tPrise   		Prise à modifier
     *
     * @return 	nombre de lignes modifiees
     * */
    public int Update(TPrise tPrise) {
        Open();
        ContentValues values = GetContentValues(tPrise);
        int iRes = _tBDD.update(TABLE_PRISES, values, COL_PRISES_IDPRISE + " = " + tPrise._iIDprise, null);
        Close();
        return iRes;
    }


    /**
     *	Supprime une prise
     *
     * @param iIDPrise  	Identifiant de la prise
     *
     * @return 	Nombre de lignes supprimees
     * */
    public int SupprimePrise(int iIDPrise) {
        Open();
        int iRes = _tBDD.delete(TABLE_PRISES, COL_PRISES_IDPRISE + " = " + iIDPrise, null);
        Close();
        return iRes;
    }



    /**
     * Cree ou update une valeur de ContentValues a partir d'un etat (bienêtre...)
     *
     * @param tDate   	Date de l'enregistrement
     * @param iIDCritere   Identifiant du critère d'état
     * @param fValeur   Valeur associée
     *
     * @return 	Valeurs
     * */
    private ContentValues GetContentValuesEtat(Date tDate, int iIDCritere, float fValeur) {
        ContentValues values = new ContentValues();
        // A null date is stored as 0, and ChargeBienEtre looks up 0 for a null date, so the two
        // stay in step.
        values.put(COL_BIENETRE_DATE, tDate!=null?tDate.getTime():0);               // Date du bien-être
        values.put(COL_BIENETRE_IDCRITERE, iIDCritere);                           // Identifiant du critère de bien-etre surveillé
        values.put(COL_BIENETRE_VALEUR, fValeur);                                 // Valeur associée au bien-etre
        return values;
    }


    /**
     * Cree ou update une valeur de ContentValues a partir d'une note
     *
     * @param tDate   	Date de l'enregistrement
     * @param stNotes   Notes
     *
     * @return 	Valeurs
     * */
    private ContentValues GetContentValuesNotes(Date tDate, String stNotes) {
        ContentValues values = new ContentValues();
        values.put(COL_NOTES_DATE, tDate!=null?tDate.getTime():0);                  // Date de la note
        values.put(COL_NOTES_NOTES, stNotes);                                       // Notes
        return values;
    }


    /**
     * Calcule les stats des critères de bienêtre
     *
     * @param tDateMin   		Date minimale pour la récupération des critères de bienêtre
     * */
    public void CalculeStatCriteres(Date tDateMin) {
        Open();
        // Only rows with a value of 0 or more are read, ordered by date. With a date bound, rows
        // stored with date 0 are excluded; without one, they sort first.
        String stQry = "SELECT  * FROM " + TABLE_BIENETRE + " where " + COL_BIENETRE_VALEUR + ">=0 " + (tDateMin!=null?"and " + COL_BIENETRE_DATE + ">=" + tDateMin.getTime() + " ":"")+
                "order by "+ COL_BIENETRE_DATE;
        Date dateEnCours = null;
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        if (cursor.moveToFirst()) {
            do {
                // Date du critère (la précédente est conservée si absente)...
                long lDate = cursor.getLong(cursor.getColumnIndex(COL_BIENETRE_DATE));
                // A 0 date keeps the previous row's date. If the first row has date 0, the
                // statistics receive a null date.
                if(lDate!=0) {
                    // Date du bienêtre
                    dateEnCours = new Date(lDate);
                }
                int iIdCritere = cursor.getInt(cursor.getColumnIndex(COL_BIENETRE_IDCRITERE));
                float fValeur = cursor.getFloat(cursor.getColumnIndex(COL_BIENETRE_VALEUR));
                // Values are delivered in ascending date order.
                TStatistiques.IntegreBienEtreCritereValeur(dateEnCours, iIdCritere, fValeur);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
    }


    /**
     * Calcule les stats des notes
     *
     * @param tDateMin   		Date minimale pour la récupération des notes
     * */
    public void CalculeStatNotes(Date tDateMin) {
        Open();
        // Empty and NULL notes are skipped, since NULL <> '' is not true in SQL. Results come
        // newest first.
        String stQry = "SELECT  * FROM " + TABLE_NOTES + " where " + COL_NOTES_NOTES + "<>'' " + (tDateMin !=null?"and " + COL_NOTES_DATE + ">=" + tDateMin.getTime() + " ":"" )+
                "order by " + COL_NOTES_DATE+ " desc";
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        if (cursor.moveToFirst()) {
            do {
                long lDate = cursor.getLong(cursor.getColumnIndex(COL_NOTES_DATE));
                String stNotes = cursor.getString(cursor.getColumnIndex(COL_NOTES_NOTES));
                // The date is passed on as raw milliseconds, with 0 when the row was saved without
                // a date.
                TStatistiques.IntegreNote(lDate, stNotes);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
    }



    /**
     *	Charge le bien-être pour une date donnée
     *
     *  @param tDate        Date de bien être désirée
     *
     * @return 	Map correspondante (vide si pas de données pour cette date donnée)
     * */
    public Map<Integer, Float> ChargeBienEtre(Date tDate) {
        Open();
        // On récupère les critères de bien-être de la date
        String stQry = "SELECT  * FROM " + TABLE_BIENETRE + " where " + COL_BIENETRE_DATE + " = " + (tDate!=null?tDate.getTime():"0") ;
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        Map<Integer, Float> mapRes = new HashMap<Integer, Float>();
        if (cursor.moveToFirst()) {
            do {
                // Id du critère d'état...
                int iIdCritere = cursor.getInt(cursor.getColumnIndex(COL_BIENETRE_IDCRITERE));
                // Valeur associée...
                float fValeur = cursor.getFloat(cursor.getColumnIndex(COL_BIENETRE_VALEUR));
                // If one date holds two rows for the same criterion, the last one read wins.
                mapRes.put(iIdCritere, fValeur);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();

        return mapRes;
    }



    /**
     *	Charge les notes pour une date donnée
     *
     *  @param tDate        Date des notes désirées
     *
     * @return 	Notes correspondantes (vide si pas de données pour cette date donnée)
     * */
    public String ChargeNotes(Date tDate) {
        Open();
        // On récupère les notes de la date
        String stQry = "SELECT  * FROM " + TABLE_NOTES + " where " + COL_NOTES_DATE + " = " + (tDate!=null?tDate.getTime():"0") ;
        Cursor cursor = _tBDD.rawQuery(stQry, null);
        // Stays empty when the date has no row.
        String stNotes = "";
        if (cursor.moveToFirst()) {
            do {
                // Notes...
                stNotes = (cursor.getString(cursor.getColumnIndex(COL_NOTES_NOTES)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();

        return stNotes;
    }



    /**
     *	Modifie l'état associé à un critère
     *
     * @param tDate   		Date enregistrement du bien-être
     * @param iIDCritere  	Id du critère
     * @param fValeur  	    Valeur associée
     * @param alreadyOpen   Indique que la base est déjà ouverte
     *
     * @return 	nombre de lignes modifiées ou id de la ligne ajoutée
     * */
    public long UpdateEtat(Date tDate, int iIDCritere, float fValeur, boolean alreadyOpen) {
        // With alreadyOpen true, the caller owns the connection and must already have called Open.
        // Otherwise this method opens and closes around its own work.
        if(!alreadyOpen)
            Open();
        ContentValues values = GetContentValuesEtat(tDate, iIDCritere, fValeur);
        // Vérifie si la ligne existe
        long iRes = _tBDD.update(TABLE_BIENETRE, values, COL_BIENETRE_DATE + " = " + tDate.getTime()
                + " and " + COL_BIENETRE_IDCRITERE + " = " + iIDCritere, null);
        // Si la ligne n'existe pas, on l'ajoute
        if(iRes==0) {
            // The code updates first and inserts only when no row matched, so (date, criterion)
            // stays a single row as long as writes go through here. The result is then either an
            // updated row count or a new row id, and -1 when the insert fails.
            iRes = _tBDD.insert(TABLE_BIENETRE, null, values);
        }
        if(!alreadyOpen)
            Close();

        return iRes;
    }


    /**
     *	Modifie la notes pour un jour donné
     *
     * @param tDate   		Date
     * @param stNotes  	    Notes
     * @param alreadyOpen   Base ouverte
     *
     * @return 	nombre de lignes modifiées ou id de la ligne ajoutée
     * */
    public long UpdateNote(Date tDate, String stNotes, boolean alreadyOpen) {
        if(!alreadyOpen)
            Open();
        ContentValues values = GetContentValuesNotes(tDate, stNotes);
        // Vérifie si la ligne existe
        long iRes = _tBDD.update(TABLE_NOTES, values, COL_NOTES_DATE + " = " + tDate.getTime(), null);
        // Si la ligne n'existe pas, on l'ajoute
        if(iRes==0) {
            // Same update-then-insert pattern, keyed on the date alone, so there is one note row
            // per date.
            iRes = _tBDD.insert(TABLE_NOTES, null, values);
        }
        if(!alreadyOpen)
            Close();

        return iRes;
    }



    /**
     * Charge en RAM les paramètres
     * */
    public void ChargeSettings() {

        Open();
        Cursor cursor = _tBDD.rawQuery("SELECT  * FROM " + TABLE_SETTINGS, null);
        // On alimente les propriétés
        if (cursor.moveToFirst()) {
            do {
                // Unknown names are ignored, and each known name has its own test. Boolean
                // settings are true for any non-empty value, which matches the "X" or "" written
                // by SauveSettings.
                String stVariableName = cursor.getString(cursor.getColumnIndex(COL_SETTINGS_VARIABLE));
                String stVariableValue = cursor.getString(cursor.getColumnIndex(COL_SETTINGS_VALEUR));

                // Notifications
                if(stVariableName.equals("NOTIF_ALL"))                          TMProprietes._tSettings._estNotificationsActives = !stVariableValue.equals("");
                if(stVariableName.equals("NOTIF_PRISE_BIENTOT"))                TMProprietes._tSettings._estNotificationsPriseBientot = !stVariableValue.equals("");
                if(stVariableName.equals("NOTIF_PRISE_PASSEE"))                 TMProprietes._tSettings._estNotificationsPrisePassee= !stVariableValue.equals("");
                if(stVariableName.equals("NOTIF_CONT_VIDE"))                    TMProprietes._tSettings._estNotificationsBoiteVide = !stVariableValue.equals("");
                if(stVariableName.equals("NOTIF_CONT_PERIME"))                  TMProprietes._tSettings._estNotificationsBoitePerimee = !stVariableValue.equals("");
                if(stVariableName.equals("DISCRET_ON"))                         TMProprietes._tSettings._estDiscret = !stVariableValue.equals("");
                if(stVariableName.equals("DISCRET_MESSAGE"))                    TMProprietes._tSettings._sNotificationMessageDiscret = stVariableValue;
                if(stVariableName.equals("AUTOSAVE_ON"))                        TMProprietes._tSettings._estAutoSave = !stVariableValue.equals("");
                if(stVariableName.equals("THEME"))                              TMProprietes._tSettings._sTheme = stVariableValue;
                if(stVariableName.equals("MODE_AVANCE_ON"))                     TMProprietes._tSettings._estModeAvance = !stVariableValue.equals("");

                // _estDefiniTestoMemo3 is set whenever the row exists, even with an empty value.
                // This lets the code tell a stored "off" apart from a setting that was never
                // saved.
                if(stVariableName.equals("AFFICHAGE_TM3")) {
                    TMProprietes._tSettings._estAfficheTestoMemo3 = !stVariableValue.equals("");
                    TMProprietes._tSettings._estDefiniTestoMemo3 = true;
                }

                if(stVariableName.equals("INFOS_NOTIF_LUE"))                    TMProprietes._tSettings._estInfosNotificationsDefectueusesLue = !stVariableValue.equals("");
                // Nom du fichier de sauvegarde
                if(stVariableName.equals("FILENAME"))                           TMProprietes._tSettings._sFilename = stVariableValue;
                // Date de la dernière sauvegarde
                if(stVariableName.equals("SAVE_DATE")) {
                    // SAVE_DATE holds milliseconds as text, written by ExporteBDD; 0 is read as no
                    // save date.
                    long lDate = TMProprietes.ParseLong(stVariableValue);
                    if(lDate==0) TMProprietes._tSettings._tDateSave = null;
                    else            TMProprietes._tSettings._tDateSave = new Date(lDate);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
    }


    /**
     * Sauve les données de Settings
     *
     * @return Nombre de modifications dans les Settings
     * */
    public int SauveSettings() {

        int iResTot = 0;
        // FILENAME and SAVE_DATE are read by ChargeSettings but are not written here; ExporteBDD
        // writes SAVE_DATE.
        Open();

        // Booleans are saved as "X" or "", and ChargeSettings treats any non-empty value as true.
        // Every call passes alreadyOpen true, so all twelve writes share the connection opened
        // above.
        iResTot += UpdateSetting("NOTIF_ALL", TMProprietes._tSettings._estNotificationsActives?"X":"", true);
        iResTot += UpdateSetting("NOTIF_PRISE_BIENTOT", TMProprietes._tSettings._estNotificationsPriseBientot?"X":"", true);
        iResTot += UpdateSetting("NOTIF_PRISE_PASSEE", TMProprietes._tSettings._estNotificationsPrisePassee?"X":"", true);
        iResTot += UpdateSetting("NOTIF_CONT_VIDE", TMProprietes._tSettings._estNotificationsBoiteVide?"X":"", true);
        iResTot += UpdateSetting("NOTIF_CONT_PERIME", TMProprietes._tSettings._estNotificationsBoitePerimee?"X":"", true);
        iResTot += UpdateSetting("DISCRET_ON", TMProprietes._tSettings._estDiscret?"X":"", true);
        iResTot += UpdateSetting("DISCRET_MESSAGE", TMProprietes._tSettings._sNotificationMessageDiscret, true);
        iResTot += UpdateSetting("THEME", TMProprietes._tSettings._sTheme, true);
        iResTot += UpdateSetting("MODE_AVANCE_ON", TMProprietes._tSettings._estModeAvance?"X":"", true);
        if (TMProprietes._tSettings._estDefiniTestoMemo3) iResTot += UpdateSetting("AFFICHAGE_TM3", TMProprietes._tSettings._estAfficheTestoMemo3?"X":"", true);
        iResTot += UpdateSetting("INFOS_NOTIF_LUE", TMProprietes._tSettings._estInfosNotificationsDefectueusesLue?"X":"", true);
        // The inverted test gives the same mapping: auto-save on writes "X".
        iResTot += UpdateSetting("AUTOSAVE_ON", !TMProprietes._tSettings._estAutoSave ?"":"X", true);

        Close();

        // The total adds the UpdateSetting results, so it is a change count only when every
        // setting row already exists. An inserted row adds its row id instead. Example: twelve
        // existing rows give 12.
        return iResTot;
    }


    /**
     * Modifie un paramètre associé à la table des Settings
     *
     * @param stVariableName    Nom du paramètre à modifier
     * @param stValeur          Nouvelle valeur du paramètre
     * @param alreadyOpen       Base déjà ouverte
     *
     * @return Nombre de modifications
     * */
    public int UpdateSetting(String stVariableName, String stValeur, boolean alreadyOpen) {
        if(!alreadyOpen)
            Open();
        ContentValues res_values = new ContentValues();
        res_values.put(TGestionBDD.COL_SETTINGS_VARIABLE, stVariableName);
        res_values.put(TGestionBDD.COL_SETTINGS_VALEUR, stValeur);

        // Vérifie si la ligne existe
        long iRes = _tBDD.update(TGestionBDD.TABLE_SETTINGS, res_values, TGestionBDD.COL_SETTINGS_VARIABLE + " = ?", new String[] { stVariableName });
        // Si la ligne n'existe pas, on l'ajoute
        if(iRes==0) {
            // Unlike the other writes, the name is bound as an argument. The long result is cast
            // to int and holds an updated row count, the new row id, or -1 if the insert failed.
            iRes = _tBDD.insert(TGestionBDD.TABLE_SETTINGS, null, res_values);
        }
        if(!alreadyOpen)
            Close();

        return (int)iRes;
    }

    /**
     * Exporte la base en format .db dans un fichier en externe
     *
     * @param stFilePath     Chemin complet du fichier, y compris l'extension
     * @param stFileName     Nom du fichier
     *
     * @return 	true si la copie a réussie
     */
    public boolean ExporteBDD(String stFilePath, String stFileName){
        // UpdateSetting is called with alreadyOpen false, so it opens and closes the connection
        // itself. This must not run while a caller is between Open and Close.
        try {
            // Date de sauvegarde...
            TMProprietes._tSettings._tDateSave = new Date();
            // si on peut mettre la date à jour
            if(TMProprietes._tSettings._tDateSave !=null) {
                // On sauve la date de dernière sauvegarde en base
                TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("SAVE_DATE", TMProprietes._tSettings._tDateSave.getTime()+"", false);
            }
            // The save date is recorded in the database before the copy, so the exported file
            // already contains it. If the copy then throws, the new date stays recorded and false
            // is returned.
            _tTBase.ExporteBDD(stFilePath, stFileName);
        } catch(IOException e){
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Exporte la base en format .db illisible standard
     *
     * @param stFilePath     Chemin complet du fichier, y compris l'extension
     *
     * @return 	true si la copie a réussie
     */
    public boolean ExporteBDDillisible(String stFilePath){
        try {
            _tTBase.ExporteBDDillisible(stFilePath);
        } catch(IOException e){
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Importe la base en format .db depuis un fichier en externe
     *
     * @param stFilePath     Chemin complet du fichier, y compris l'extension
     * @param stFileName     Nom du fichier
     *
     * @return 	true si la copie a réussie
     */
    public boolean ImporteBDD(String stFilePath, String stFileName) {
        boolean bRes = false;

        try {
            // Importe la BDD
            bRes = _tTBase.ImporteBDD(stFilePath, stFileName );
        } catch(IOException e){
            e.printStackTrace();
            return false;
        }

        if(bRes) {
            return true;
        }
        else {
            return false;
        }
    }



    /**
     * Supprime les bases actuelle...
     *
     * @param context Contexte d'appel
     *
     * @return     true
     */
    public boolean ResetBDD(Context context){

        // The current handle is passed to MaBase.ResetBDD, then Create replaces _tTBase with a new
        // helper. Nothing is open afterwards until the next Open, and a null context keeps the old
        // helper.
        _tTBase.ResetBDD(_tBDD);
        // Création de la base équivalente
        Create(context);

        return true;
    }


}
