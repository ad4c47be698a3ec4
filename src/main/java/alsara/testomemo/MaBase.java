/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper, and copies the database
 * file to or from the folder held in TMProprietes._tSettings._sPath for import and export.
 * onCreate builds the current schema in one pass, while onUpgrade brings older databases up to it
 * step by step. The import and export methods first close the helper, so the file is never copied
 * while this helper holds it open. The live database path is captured by the constructor into a
 * static field that the copy methods read.
 */
package alsara.testomemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Classe qui permet la création/ouverture de la base SQLite
public class MaBase extends SQLiteOpenHelper
{
	// Chaine de version précédente à mettre à jour

	public static final String UPDATE_V2_PRODUITS="ALTER TABLE PRODUITS ADD COLUMN NOTIFICATIONS integer default(65535)";

	public static final String CREATE_BDD="CREATE TABLE " + MaBase.TABLE_LIVRES + " ("+
			MaBase.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			MaBase.COL_ISBN + " TEXT NOT NULL, " +
			MaBase.COL_TITRE + " TEXT NOT NULL);";

	/**
	 * Each intake row pairs a planned value with an actual one for dose, date and side, so a
	 * planned intake can exist before it is done.
	 */
	public static final String CREATE_PRISES="CREATE TABLE PRISES (" +
			"ID_PRISE INTEGER PRIMARY KEY , " +
			"ID_PRODUIT INTEGER, " +
			"UNITE INTEGER, " +
			"DOSE_PREVUE REAL, " +
			"DOSE_REELLE REAL, " +
			"DATE_PREVUE INTEGER, " +
			"DATE_REELLE INTEGER, " +
			"COTE_PREVU INTEGER, " +
			"COTE_REEL INTEGER " +
			");";

	// ajout NOTIFICATIONS
	public static final String CREATE_PRODUITS="CREATE TABLE PRODUITS (" +
			"ID_PRODUIT INTEGER PRIMARY KEY , " +
			"NOM_PRODUIT TEXT , " +
			"ID_MOLECULE INTEGER , " +
			"UNITE INTEGER , " +
			"DOSE_PRISE REAL , " +
			"CAPACITE REAL , " +
			"JOURS_DLC INTEGER , " +
			"INTERVALLE INTEGER , " +
			"DELAI_ALERTE INTEGER , " +
			"GESTION_COTE INTEGER , " +
			"ETAT INTEGER , " +
			"NOTIFICATIONS INTEGER " +
			" );";

	/**
	 * ID is the primary key, so each setting name appears at most once, with its value stored as
	 * text.
	 */
	public static final String CREATE_SETTINGS="CREATE TABLE SETTINGS (" +
			"ID TEXT PRIMARY KEY , " +
			"VALEUR TEXT " +
			" );";
	/**
	 * There is no primary key, so the schema allows several rows with the same DATE and
	 * ID_CRITERE.
	 */
	public static final String CREATE_BIENETRE="CREATE TABLE BIENETRE (" +
			"DATE INTEGER  " +
			", ID_CRITERE INTEGER  " +
			"," +
			"VALEUR REAL " +
			" );";
	public static final String CREATE_NOTES="CREATE TABLE NOTES (" +
			"DATE INTEGER  " +
			", NOTES TEXT " +
			" );";
	public static final String CREATE_CONTENANTS="CREATE TABLE CONTENANTS (" +
			"ID_CONTENANT INTEGER PRIMARY KEY , " +
			"ID_PRODUIT INTEGER , " +
			"UNITE INTEGER , " +
			"CAPACITE_RESTANTE REAL , " +
			"CAPACITE_UTILISEE REAL , " +
			"DATE_OUVERTURE INTEGER , " +
			"DATE_PEREMPTION INTEGER , " +
			"ETAT INTEGER " +
			" );";
	
	/**
	 * The file path is fixed to "TestoMemo.db" whatever name is passed to super. Because _sBDDPath
	 * is static, each new instance overwrites it. Only the application context is kept, so the
	 * helper does not hold on to an activity.
	 */
	public MaBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		_sBDDPath=context.getDatabasePath("TestoMemo.db").toString();
		_tContext= context.getApplicationContext();
	}

	/**
	 * Runs only when the database file does not exist yet. It creates the final schema directly,
	 * NOTIFICATIONS, BIENETRE and NOTES included, so a fresh install needs none of the onUpgrade
	 * steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_PRISES);
		db.execSQL(CREATE_CONTENANTS);
		db.execSQL(CREATE_PRODUITS);
		db.execSQL(CREATE_SETTINGS);
		db.execSQL(CREATE_BIENETRE);
		db.execSQL(CREATE_NOTES);
	}

	/**
	 * The checks are separate ifs, not else-ifs, so the steps add up. A version-1 database gets
	 * the NOTIFICATIONS column (existing rows default to 65535), then BIENETRE, then NOTES. A
	 * version-3 database gets only NOTES.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion<2)
		{
			db.execSQL(UPDATE_V2_PRODUITS);
		}
		if(oldVersion<3)
		{
			db.execSQL(CREATE_BIENETRE);
		}
		if(oldVersion<4)
		{
			db.execSQL(CREATE_NOTES);
		}
		
	}

	/**
	 * Deletes the database file by name through the application context, which removes every table
	 * at once.
	 */
	public void ResetBDD(SQLiteDatabase db)
	{
		_tContext.deleteDatabase("TestoMemo.db");
	}
	
	/**
	 * The order is: close, rename the legacy file, pick the name, then copy over the live file. An
	 * empty name means "TransMemo.db". If the chosen file is missing, the method returns false and
	 * leaves the live database untouched.
	 */
	public boolean ImporteBDD(String sDossier,String sNomFichier) throws IOException
	{

		close();
		// The rename runs before the file name is chosen, so a default import can find a backup
		// still stored under the legacy name.
		MigreTestoMemo2TransMemo(sDossier);
		/* Que va-t-on importer ?*/
		if (sNomFichier.equals(""))
			sNomFichier="TransMemo.db";
		String  sPath=TMProprietes._tSettings._sPath+"/"+sNomFichier;
		File fpath=new File(sPath);
		File source = new File(_sBDDPath);

		if (fpath.exists()) {
			FileInputStream myinput = new FileInputStream(fpath);
			TMProprietes.copyFile(myinput, new FileOutputStream(source));
		}
		else
			return false;
		return true;
	}

	public boolean ExporteBDDillisible(String sDossier) throws IOException {
		return ExporteBDD(sDossier,"TransMemoUnreadable.db");
	}

	public boolean ExporteBDD(String sDossier) throws IOException {
		return ExporteBDD(sDossier,"TransMemo.db");
	}

	/**
	 * Despite the variable names, source is the backup file being written and destination is the
	 * live database being read. mkdir creates only the last folder level. Any failure surfaces as
	 * an IOException; otherwise the method returns true.
	 */
	public boolean ExporteBDD(String sDossier,String sNomFichier) throws IOException
	{
		close();
		if (sNomFichier.equals(""))
			sNomFichier="TransMemo.db";
		String  sPath=TMProprietes._tSettings._sPath+"/";
		File f=new File(sPath);
		f.mkdir();
		File source = new File(f,sNomFichier);
		File destination = new File(_sBDDPath);
		source.createNewFile();
		TMProprietes.copyFile(new FileInputStream(destination), new FileOutputStream(source));
		return true;
	}

	/**
	 * Renames only when the legacy file exists and the new one does not, so an existing new backup
	 * is never overwritten.
	 */
	public void MigreTestoMemo2TransMemo(String sDossier) throws IOException
	{
		File fOld=new File(TMProprietes._tSettings._sPath, TGestionBDD.NOM_OLD_BDD);
		File fNew=new File(TMProprietes._tSettings._sPath, TGestionBDD.NOM_DEFAULT_EXTERNAL_BDD);
		if (fOld.exists() && !fNew.exists())
			fOld.renameTo(fNew);
	}

	Context _tContext;
	/**
	 * Static, so every instance and both copy directions share the path set by the most recent
	 * constructor call.
	 */
	static private String _sBDDPath;

	// ATTRIBUTS DE LA TABLE
	public static final String TABLE_LIVRES="table_livres";
	public static final String COL_ID="ID";
	public static final String COL_ISBN="ISBN";
	public static final String COL_TITRE="Titre";			
}
