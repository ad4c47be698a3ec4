/*
 * Accumulates statistics for one product and unit pair. The first accepted intake or container
 * fixes the pair, and later input with another pair is ignored. Intakes add date and dose
 * deviations, on-time counts, gaps between intakes, total dose, first and last dates, and
 * per-intake lists. Finished containers add their leftover or excess capacity. The three lists
 * stay null until the first accepted intake.
 */
package alsara.testomemo;

import java.util.ArrayList;
import java.util.Date;

public class TStatsUnite
{
int _iIDProduit;
int _iUnite;

public int   _iNbBoites;
public float _fCapaciteRestante;
/**
 * Holds the positive size of negative remaining capacities from finished containers.
 */
public float _fCapaciteEnPlus;
public int   _iNbPrises;
public int   _iNbDateDoseOK;
public int   _iEcartDate;
public int   _iEcartDernierePrise;
public int   _iPlusGrandIntervalle;
public float _fEcartDose;
public float _fTotalDose;
public Date  _tDatePremierePrise;
public Date  _tDateDernierePrise;

public ArrayList<Date>    _tListDatePrises;
public ArrayList<Integer> _tListEcartDate;
public ArrayList<Float>   _tListEcartDose;

public TStatsUnite()
{
	_iIDProduit=TProduit.ID_PRODUIT_UNDEFINED;
	_iNbBoites=0;
	_fCapaciteRestante=0.0f;
	_fCapaciteEnPlus=0.0f;
	_iNbPrises=0;
	_iNbDateDoseOK=0;
	_iEcartDate=0;
	_iEcartDernierePrise=0;
	_iPlusGrandIntervalle=0;
	_fEcartDose=0.0f;
	_fTotalDose=0.0f;
	_tDatePremierePrise=null;
	_tDateDernierePrise=null;
	_tListDatePrises = null;
	_tListEcartDate = null;
	_tListEcartDose = null;
}

public void IntegrePrise( TPrise tPrise )
{
	// An intake without an effective date is skipped entirely, not counted as missed.
	if ( tPrise==null || tPrise._tDateEffectuee==null )
		return;

	if ( _iIDProduit == TProduit.ID_PRODUIT_UNDEFINED )
	{
		_iIDProduit = tPrise._iIDproduit;
		_iUnite   = tPrise._iUnite;
	}
	else
	{
		if ( tPrise._iIDproduit != _iIDProduit || tPrise._iUnite != _iUnite )
		return;
	}
	
	_iNbPrises++;

	// The signed day gap is kept in the list while only its absolute value adds to _iEcartDate.
	final int iEcart = (int)(TMProprietes.EcartDatesSansHeures(tPrise._tDateEffectuee, tPrise._tDatePrevue));
	final int iAbsEcart = Math.abs( iEcart );
	_iEcartDate += iAbsEcart;
	
	final float fPetitEcart = tPrise._fDoseReelle - tPrise._fDosePrevue;
	final float fPetitAbsEcart = Math.abs( fPetitEcart );
	_fEcartDose += fPetitAbsEcart;
	
	// It counts as on time only when done on the planned day with a dose within 0.001 of the
	// planned one.
	if ( iAbsEcart == 0 && fPetitAbsEcart < 0.001f )
		_iNbDateDoseOK++;
	
	int iEcartDernierePrise = 0;
	// The gap is measured to the latest date seen so far, not the previous call: days 1, 5, 3 give
	// gaps 0, 4, 2, a sum of 6 and a largest gap of 4.
	if ( _tDateDernierePrise!=null )
	{
		long lEcartAvecDernierePrise = TMProprietes.EcartDatesSansHeures( tPrise._tDateEffectuee, _tDateDernierePrise );
		iEcartDernierePrise = (int) Math.abs(lEcartAvecDernierePrise);
	}
	
	_iEcartDernierePrise += iEcartDernierePrise;
	if ( iEcartDernierePrise > _iPlusGrandIntervalle )_iPlusGrandIntervalle = iEcartDernierePrise;
	
	_fTotalDose += tPrise._fDoseReelle;
	
	// First and last dates are updated only after the gap is computed; updating them earlier would
	// make the gap to the current intake 0.
	if ( _tDatePremierePrise==null || tPrise._tDateEffectuee.before(_tDatePremierePrise) )
		_tDatePremierePrise = tPrise._tDateEffectuee;
	
	if ( _tDateDernierePrise==null || tPrise._tDateEffectuee.after(_tDateDernierePrise) )
		_tDateDernierePrise = tPrise._tDateEffectuee;

	// The lists are created lazily, so readers must allow null when no intake was accepted.
	if ( _tListDatePrises == null  )
		_tListDatePrises = new ArrayList<Date>();

	if ( _tListEcartDate== null  )
		_tListEcartDate = new ArrayList<Integer>();
	
	if ( _tListEcartDose== null  )
		_tListEcartDose = new ArrayList<Float>();
	
	_tListDatePrises.add( tPrise._tDateEffectuee );
	_tListEcartDate.add( iEcart );
	_tListEcartDose.add( fPetitEcart );
}

public void IntegreContenant( TContenant tContenant )
{
	// only finished containers (state 3) are counted
	if ( tContenant==null || tContenant._iEtat != TContenant.ETAT_TERMINEE )
		return;

	if ( _iIDProduit == TProduit.ID_PRODUIT_UNDEFINED )
	{
		_iIDProduit = tContenant._iIDproduit;
		_iUnite = tContenant._iUnite;
	}
	else
	{
		if ( tContenant._iIDproduit != _iIDProduit || tContenant._iUnite != _iUnite )
		return;
	}

	_iNbBoites++;
	// A remainder of 2.5 adds to _fCapaciteRestante; -2.5 adds 2.5 to _fCapaciteEnPlus; zero adds
	// nothing to either.
	if ( tContenant._fCapaciteRestante > 0 )
	{
		_fCapaciteRestante += tContenant._fCapaciteRestante;
	}
	else
	{
		_fCapaciteEnPlus -= tContenant._fCapaciteRestante;
	}

}


}
