/*
 * Computes statistics into static collections shared by the whole app. Calcule resets all of them,
 * derives a start date from the configured period, makes four database calculation calls for that
 * date, and then snapshots the map keys into a list for index-based access. The Integre* methods
 * add into collections that Calcule creates, so they need a prior Calcule. Keys integrated after
 * the snapshot have no index until the next Calcule.
 */
package alsara.testomemo;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class TStatistiques
{

static TMActivity _tOwner;
static int _iOrdreBienEtre;
static Date _tDerniereDateBienEtre;

private static Map<TStatsUniteCle, TStatsUnite> _tStatsProduitUnite;
private static ArrayList<TStatsUniteCle> _tStatsOrdre2Cle;

public static ArrayList<String> _tDonneesBienEtreX;
public static Map<Integer,ArrayList<Entry> > _tDonneesBienEtreCriteres;
public static Map<Integer, Integer> _tNotesCumulees;
public static ArrayList<TNote> _tJournalNotes;

/**
 * Every new instance overwrites the static owner that Restart and Calcule use.
 */
public TStatistiques(TMActivity tOwner)
{
	_tOwner = tOwner;
}

public static void Restart()
{
	_tOwner.RelanceActivity();
}

public static void Calcule()
{
	// Each run discards earlier results, including the bien-être date index state.
	_tStatsProduitUnite = new HashMap<TStatsUniteCle, TStatsUnite>();
	_tDonneesBienEtreX =  new ArrayList<String>();
	_tDonneesBienEtreCriteres = new HashMap<Integer, ArrayList<Entry>>();
	_tNotesCumulees = new HashMap<Integer, Integer>();
	_tJournalNotes = new ArrayList<TNote>();
	_tDerniereDateBienEtre = null;

	Date minDate = GetDateDebutStatistiques();
	
	TMProprietes.CheckInitialise( _tOwner );
	TMProprietes._tPharmacie._tGestionBDD.CalculeStatPrises( minDate );
	TMProprietes._tPharmacie._tGestionBDD.CalculeStatContenants( minDate );
	TMProprietes._tPharmacie._tGestionBDD.CalculeStatCriteres( minDate );
	TMProprietes._tPharmacie._tGestionBDD.CalculeStatNotes( minDate );
	
	// Runs after the four calculations so the index list covers every key they produced.
	GenereOrdre();
}

private static Date GetDateDebutStatistiques()
{
	// A period of zero means no lower bound and yields null; otherwise today's date without hours
	// is shifted by the negated day count.
	if ( TMProprietes._iPeriodeNbJours == 0 )
		return null;
	else
		return TMProprietes.GetDateDans( TMProprietes.GetDateDuJourSansHeures(), -TMProprietes._iPeriodeNbJours );
}

public static void IntegreBienEtreCritereValeur( Date tDate, int iCriteres, float fValeur )
{
	// After a reset the index starts at -1, so the first date gets x position 0.
	if (_tDerniereDateBienEtre==null)
		_iOrdreBienEtre = -1;

	// Only consecutive equal dates share a position: dates D1, D1, D2 give 0, 0, 1, but D1, D2, D1
	// give 0, 1, 2 with three labels; tDate must not be null.
	if ( !tDate.equals(_tDerniereDateBienEtre) )
	{
		_iOrdreBienEtre++;
		_tDonneesBienEtreX.add( TMProprietes.GetDate( tDate ) );
		_tDerniereDateBienEtre = tDate;
	}
		
	ArrayList<Entry> tOldValeurs = _tDonneesBienEtreCriteres.get(iCriteres);
	if ( tOldValeurs== null)
		tOldValeurs = new ArrayList<Entry> ();
	
	tOldValeurs.add( new Entry( _iOrdreBienEtre, ActivityBienEtre.GetNoteFromValeur(fValeur) ) );

	Integer tCumul    = _tNotesCumulees.get(iCriteres);
	// The running sum per criterion feeds GetMoyenneCritere.
	Integer iNouveauCumul = ( (tCumul==null) ? 0 : tCumul ) + ActivityBienEtre.GetNoteFromValeur(fValeur);
	
	_tNotesCumulees.put(iCriteres, iNouveauCumul );
	// The put is needed for a newly created list; for an existing one it stores the same reference
	// again.
	_tDonneesBienEtreCriteres.put(iCriteres, tOldValeurs);
}

public static float GetMoyenneCritere( int iCriteres )
{
	if ( _tNotesCumulees == null )
		return 0.0f;
	
	Integer tCumul    = _tNotesCumulees.get(iCriteres);
	if ( tCumul == null )
		return 0.0f;

	// Notes 3, 4 and 5 give 12 / 3 = 4.0; the float cast avoids integer division.
	return ( tCumul / (float)_tDonneesBienEtreCriteres.get(iCriteres).size() );
}

public static int GetTaille()
{
	return ( _tStatsProduitUnite==null ? 0 : _tStatsProduitUnite.size() );
}

private static void GenereOrdre()
{
	// Order follows HashMap iteration and is not sorted; positions stay fixed until the next
	// Calcule.
	_tStatsOrdre2Cle = new ArrayList<TStatsUniteCle>();
	
	for (Map.Entry<TStatsUniteCle, TStatsUnite> entry : _tStatsProduitUnite.entrySet())
	{
		final TStatsUniteCle newCle = entry.getKey();
		_tStatsOrdre2Cle.add( newCle );
	}
}

public static TStatsUniteCle GetCleFromOrdre( int i )
{
	// i must be below GetTaille, otherwise the list throws IndexOutOfBoundsException.
	return ( _tStatsOrdre2Cle==null ? null : _tStatsOrdre2Cle.get(i) );
}

public static TStatsUnite GetStatFromOrdre( int i )
{
	TStatsUniteCle tCle = GetCleFromOrdre( i );
	return ( tCle == null ? null : _tStatsProduitUnite.get( tCle ) ) ;
}

static void IntegrePrise( TPrise tPrise )
{
	// Keys compare by product id and unit, so all intakes for the same pair merge into one
	// TStatsUnite.
	final TStatsUniteCle tCleTmp = new TStatsUniteCle( tPrise );
	TStatsUnite tNewStats = _tStatsProduitUnite.get(tCleTmp);
	if ( tNewStats == null )
	{
		tNewStats = new TStatsUnite();
	}
	
	tNewStats.IntegrePrise( tPrise );
	_tStatsProduitUnite.put(tCleTmp, tNewStats);
}

static void IntegreContenant( TContenant tContenant )
{
	TStatsUniteCle tCleTmp = new TStatsUniteCle( tContenant );
	TStatsUnite tNewStats = _tStatsProduitUnite.get(tCleTmp);
	if ( tNewStats == null )
	{
		tNewStats = new TStatsUnite();
	}
	
	tNewStats.IntegreContenant( tContenant );
	_tStatsProduitUnite.put(tCleTmp, tNewStats);
}

static void IntegreNote( Long tDate, String sNote )
{
	// Notes are kept in call order without sorting.
	_tJournalNotes.add( new TNote( tDate, sNote ) );
}

}
