/*
 * Holds one product's settings as public mutable fields: identity and name, unit, dose per intake,
 * container capacity, intake interval, days of use after opening, alert delay, per-product
 * notification switches and a usage state. The no-argument constructor fills defaults and leaves
 * _iEtat at its Java default 0, ETAT_UNDEFINED. The full constructor copies every argument and
 * sets ETAT_UTILISE. Both turn every notification switch on. Two predicates derive single use and
 * active status from these fields.
 */
package alsara.testomemo;

public final class TProduit
{
	public static final int ID_PRODUIT_UNDEFINED = -1;

	public static final int ETAT_UNDEFINED = 0;
	public static final int ETAT_NON_UTILISE = 1;
	public static final int ETAT_UTILISE = 2;

	/**
	 * The NOTIF_* values are distinct bits (1, 2, 4, 8, 16), so any subset can be ORed into one
	 * int mask; this class itself keeps them as separate booleans.
	 */
	public static final int NOTIF_ALL = 0x01 ;
	public static final int NOTIF_SOON = 0x02 ;
	public static final int NOTIF_PAST = 0x04 ;
	public static final int NOTIF_EMPTY = 0x08 ;
	public static final int NOTIF_DLC = 0x10 ;

	public int _iIDproduit;
	public int _iIDMolecule;
	public String _sNomProduit;

	public int _iUnite;
	public String _sUnite;
	
	public float _fDoseParPrise;
	public float _fCapacite;
	public int _iIntervallePrises;

	public int _iJoursConservationApresOuverture;

	public boolean _estGestionCote;
	public int _iAlerteDelai;
	
	public boolean _estNotificationsActives;
	public boolean _estNotificationsPriseBientot; 
	public boolean _estNotificationsPrisePassee; 
	public boolean _estNotificationsBoiteVide;
	public boolean _estNotificationsBoitePerimee;
	
	public int _iEtat;

	/**
	 * _iEtat is not assigned here and stays ETAT_UNDEFINED; _sUnite stays null in both
	 * constructors.
	 */
	public TProduit()
	{
		_iIDproduit = ID_PRODUIT_UNDEFINED;
		_iIDMolecule = 0;
		_sNomProduit = "";
		_iUnite = 0;
		_fDoseParPrise = 1.0f;
		_fCapacite = 1.0f;
		_iJoursConservationApresOuverture = 0;
		_iIntervallePrises = 21; 
		_iAlerteDelai = 3; 
		_estGestionCote = false; 

		_estNotificationsActives = true;
		_estNotificationsPriseBientot = true; 
		_estNotificationsPrisePassee = true; 
		_estNotificationsBoiteVide = true;
		_estNotificationsBoitePerimee = true;
	}

	public TProduit( int iIDproduit, String sNomProduit, int iIDMolecule, int iUnite, float fDoseParPrise,
			float fCapacite, int iJoursConservationApresOuverture,
			int iIntervallePrises, int iAlerteDelai, boolean estGestionCote )
	{
		_iIDproduit = iIDproduit;
		_iIDMolecule = iIDMolecule;
		_sNomProduit = sNomProduit;
		_iUnite = iUnite;
		_fDoseParPrise = fDoseParPrise;
		_fCapacite = fCapacite;
		_iJoursConservationApresOuverture = iJoursConservationApresOuverture;
		_iIntervallePrises = iIntervallePrises; 
		_iAlerteDelai = iAlerteDelai; 
		_estGestionCote = estGestionCote; 

		_iEtat = ETAT_UTILISE;
	
		_estNotificationsActives = true;
		_estNotificationsPriseBientot = true; 
		_estNotificationsPrisePassee = true; 
		_estNotificationsBoiteVide = true;
		_estNotificationsBoitePerimee = true;
	}

	public boolean EstUsageUnique()
	{
		// True when one dose uses the whole capacity, e.g. the defaults 1.0 and 1.0 give true,
		// while dose 0.5 with capacity 10 gives false; the 0.001 tolerance absorbs float rounding.
		return ( Math.abs(_fDoseParPrise - _fCapacite) < 0.001f );
	}

	public boolean EstProduitActif()
	{
		// Only ETAT_NON_UTILISE counts as inactive, so a product left at ETAT_UNDEFINED is still
		// active.
		return (_iEtat != ETAT_NON_UTILISE);
	}

}
