/*
 * Shows and edits the app settings kept in TMProprietes._tSettings, and handles export, import,
 * deletion and sharing of the database file. Peuple sets every switch from those settings and
 * wires its listeners, while PeupleEditable fills the text fields and the file spinner. Every
 * switch and button goes through onClick, which updates the setting, rebuilds events through
 * ConstruitEvenements and, for switches, saves the settings. Import and delete first ask for
 * confirmation, then reinitialise the shared state and restart the activity. Export, import and
 * share all take their file name from GetFilename.
 */
package alsara.testomemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ActivitySettings extends TMActivity implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        PlaceToolbar();

        getSupportActionBar().setTitle(R.string.str_settings);

        Peuple();
    }

    private void Peuple()
    {
        ((Switch)findViewById(R.id.checkBoxNotifAll)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxNotifAll)).setChecked(TMProprietes._tSettings._estNotificationsActives);
        // The sub-switches are enabled or greyed out to match the master switch before any change
        // listener exists. Each switch is set with setChecked before its change listener is
        // attached, so filling the screen does not fire onCheckedChanged and save the settings
        // again.
        EnableNotifications(TMProprietes._tSettings._estNotificationsActives);
        ((Switch)findViewById(R.id.checkBoxNotifAll)).setOnCheckedChangeListener(this);

        ((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setChecked(TMProprietes._tSettings._estNotificationsPriseBientot);
        ((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setOnCheckedChangeListener(this);

        ((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setChecked(TMProprietes._tSettings._estNotificationsPrisePassee);
        ((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setOnCheckedChangeListener(this);

        ((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setChecked(TMProprietes._tSettings._estNotificationsBoiteVide);
        ((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setOnCheckedChangeListener(this);

        ((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setChecked(TMProprietes._tSettings._estNotificationsBoitePerimee);
        ((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setOnCheckedChangeListener(this);

        ((Switch)findViewById(R.id.checkBoxNotifDiscret)).setChecked(TMProprietes._tSettings._estDiscret);
        ((Switch)findViewById(R.id.checkBoxNotifDiscret)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxNotifDiscret)).setOnCheckedChangeListener(this);

        // The database folder is shown as read-only text; export, import and the spinner listing
        // all use this same path.
        SetText(R.id.TextViewBDDFilePath, TMProprietes._tSettings._sPath);

        ((Switch)findViewById(R.id.checkBoxAutosave)).setChecked(TMProprietes._tSettings._estAutoSave);
        ((Switch)findViewById(R.id.checkBoxAutosave)).setOnClickListener(this);
        ((Switch)findViewById(R.id.checkBoxAutosave)).setOnCheckedChangeListener(this);

        ((Switch)findViewById(R.id.checkBoxNotifDisplayTM3)).setChecked(TMProprietes._tSettings._estAfficheTestoMemo3);
        ((Switch)findViewById(R.id.checkBoxNotifDisplayTM3)).setOnClickListener(this);
        // The TM3 switch and the appearance section stay visible only when there is exactly one
        // product and at least two intakes. In every other case both are removed from the layout
        // with GONE. That switch gets a click listener but no change listener.
        if ((TMProprietes._tPharmacie.GetNbProduits() == 1) && (TMProprietes._tPharmacie.GetNbPrises() >= 2))
        {
        }
        else
        {
            findViewById(R.id.checkBoxNotifDisplayTM3).setVisibility(View.GONE);
            findViewById(R.id.LayoutApparence).setVisibility(View.GONE);
        }

        findViewById(R.id.ButtonExportBDD).setOnClickListener(this);
        findViewById(R.id.ButtonImportBDD).setOnClickListener(this);
        findViewById(R.id.ButtonDeleteBDD).setOnClickListener(this);
        findViewById(R.id.IconShareTMDBFile).setOnClickListener(this);

        findViewById(R.id.IconShareTMDBFile).setVisibility(View.VISIBLE);

        // The text fields and the spinner are filled separately, because PeupleEditable is also
        // called again after a successful export to refresh the file list and the last save date.
        PeupleEditable();
    }

    /**
     * Focus listeners are removed while the fields are refilled, and only the message field gets
     * its listener back at the end. The file name field is left with no focus listener.
     */
    private void PeupleEditable()
    {
        ((TextView)findViewById(R.id.editTextMessageDiscret)).setOnFocusChangeListener(null);
        ((TextView)findViewById(R.id.EditTextNewFileName)).setOnFocusChangeListener(null);

        // An empty discreet message is replaced by the default string resource, and that default
        // is written back into the shared settings, not only shown.
        if (TMProprietes._tSettings._sNotificationMessageDiscret.equals("")) TMProprietes._tSettings._sNotificationMessageDiscret = getResources().getString(R.string.str_set_notif_spy_message);
        SetText(R.id.editTextMessageDiscret, TMProprietes._tSettings._sNotificationMessageDiscret);

        SetText(R.id.EditTextNewFileName, TMProprietes._tSettings._sFilename);

        String path=TMProprietes._tSettings._sPath;
        File directoryFiles=new File(path);
        File[] files = directoryFiles.listFiles();
        ArrayList <String> arrayFiles = new ArrayList<>(); //Liste de fichiers existant dans le dossier à afficher

        // The list puts the stored file name first, then "TransMemo.db", then any other files in
        // the folder, with no duplicates. For example, with stored name "backup.db" and a folder
        // holding TransMemo.db, backup.db and other.db, the list is [backup.db, TransMemo.db,
        // other.db]. The spinner starts on position 0, so the stored name is the one selected by
        // default.
        if ((TMProprietes._tSettings._sFilename.equals("") == false) && (TMProprietes._tSettings._sFilename.equals("TransMemo.db") == false)) arrayFiles.add(TMProprietes._tSettings._sFilename);
        arrayFiles.add("TransMemo.db");//Au cas où le fichier n'est pas posé, ou bien s'il est nommé sous un autre nom
        // listFiles returns null when the path is not a readable directory, so the null check in
        // the loop condition leaves only the fixed entries in the list.
        for (int i=0; (files != null) && (i < files.length); i++) //On ajoute les fichiers présents dans le dossier
        {
            if ((files[i].getName().equals("TransMemo.db") == false) && (files[i].getName().equals(TMProprietes._tSettings._sFilename) == false)) arrayFiles.add(files[i].getName()); //pour ne pas créer de duplicata
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, arrayFiles);

        final Spinner spinner = findViewById(R.id.SpinnerFilename);
        spinner.setAdapter(adapter);
        // Setting the adapter leads the spinner to report its initial selection, which copies the
        // first entry into the file name field through onItemSelected.
        spinner.setOnItemSelectedListener(this);

        SetText(R.id.TextViewBDDLastSaveDate, (TMProprietes._tSettings._tDateSave == null) ? getResources().getString(R.string.str_set_bdd_last_savedate_never) : TMProprietes.GetDateTime(TMProprietes._tSettings._tDateSave));

        ((TextView)findViewById(R.id.editTextMessageDiscret)).setOnFocusChangeListener(this);
    }

    /**
     * Text typed in the file name field takes priority; if it is empty, the spinner's selected
     * entry is used. A ".db" suffix is added unless the name already ends with it. For example,
     * "save" becomes "save.db", "x.db" stays as it is, and ".db" becomes ".db.db" because it is
     * shorter than four characters.
     */
    private String GetFilename()
    {
        String sRet = ((TextView)findViewById(R.id.EditTextNewFileName)).getText().toString();
        if (sRet.equals("")) sRet = (String)((Spinner)findViewById(R.id.SpinnerFilename)).getSelectedItem();

        // The length check comes first so that substring is never called on a name shorter than
        // three characters, which would throw.
        if ((sRet.length() < 4) || (sRet.substring(sRet.length()-3, sRet.length()).equals(".db") == false)) sRet = sRet + ".db";
        return sRet;
    }


    private void PartageBDD()
    {
        // The database is exported first so the shared file holds the current data. If the export
        // fails and no file exists, nothing is shared.
        ExporteBDD();

        String sFilename = GetFilename();

        String sFullFilename = TMProprietes._tSettings._sPath + "/" + sFilename;

        File fileDB=new File(sFullFilename);
        if (fileDB.exists())
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority passed here has to match the FileProvider declared for the app, and
            // the file has to lie inside a path that provider exposes, or getUriForFile throws.
            Uri fileDocumentUri = FileProvider.getUriForFile(getApplicationContext(), "alsara.testomemo", fileDB);
            intent.setType("*/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM,fileDocumentUri);
            startActivity(Intent.createChooser(intent, "Share File"));
        }
    }

    private void ExporteBDD()
    {
        // The discreet message and the resolved file name are saved into settings before the
        // export, so the exported database already contains them.
        TMProprietes._tSettings._sNotificationMessageDiscret = GetText(R.id.editTextMessageDiscret);
        TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("DISCRET_MESSAGE", TMProprietes._tSettings._sNotificationMessageDiscret, false);

        String sFilename = GetFilename();

        TMProprietes._tSettings._sFilename = sFilename;
        TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("FILENAME", sFilename, false);
        // After a successful export the editable section is refilled, so the spinner lists the new
        // file and the last save date updates.
        if (TMProprietes._tPharmacie._tGestionBDD.ExporteBDD(TMProprietes._tSettings._sPath, sFilename)) { Toast.makeText(ActivitySettings.this, R.string.str_set_bdd_export_ok, Toast.LENGTH_LONG).show(); PeupleEditable();}
        else Toast.makeText(ActivitySettings.this, R.string.str_set_bdd_export_not, Toast.LENGTH_LONG).show();
    }

    /**
     * Import reads from _sPath, the folder export writes to.
     */
    private void ImporteBDD()
    {
        // The name is resolved the same way as for export, so importing without editing anything
        // reads back the file the last export wrote.
        String sFilename = GetFilename();

        String sPath = TMProprietes._tSettings._sPath;
        if (TMProprietes._tPharmacie._tGestionBDD.ImporteBDD(sPath, sFilename)) { Toast.makeText(ActivitySettings.this, R.string.str_set_bdd_import_ok, Toast.LENGTH_LONG).show(); }
        else Toast.makeText(ActivitySettings.this, R.string.str_set_bdd_import_not, Toast.LENGTH_LONG).show();

        // The shared state is reloaded and the activity restarted whether the import worked or
        // not, so the screen always reflects what is now in the database.
        TMProprietes.Initialise(this);

        RelanceActivity();
    }

    private void DeleteBDD()
    {
        if (TMProprietes._tPharmacie._tGestionBDD.ResetBDD(getApplicationContext())) { Toast.makeText(ActivitySettings.this, R.string.str_set_bdd_delete_ok, Toast.LENGTH_LONG).show(); }
        else Toast.makeText(ActivitySettings.this, R.string.str_set_bdd_delete_not, Toast.LENGTH_LONG).show();

        TMProprietes.Initialise(this);

        // Autosave is switched off after Initialise, so this is the value in effect when the
        // activity restarts on the reset database.
        TMProprietes._tSettings._estAutoSave = false;

        RelanceActivity();
    }

    /**
     * The import runs only when the user confirms; choosing no only shows a cancellation toast.
     */
    private void ConfirmationImportBDD()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.str_set_bdd_import_alert_titre));
        builder.setMessage(getResources().getText(R.string.str_set_bdd_import_alert_detail));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { ImporteBDD(); } });
        builder.setNegativeButton(getResources().getText(R.string.str_alerte_non), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { Toast.makeText(getApplicationContext(), R.string.str_action_delete_cancel, Toast.LENGTH_LONG).show(); } });
        builder.show();
    }

    /**
     * The delete runs only when the user confirms; choosing no only shows a cancellation toast.
     */
    private void ConfirmationDeleteBDD()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.str_set_bdd_delete_alert_titre));
        builder.setMessage(getResources().getText(R.string.str_set_bdd_delete_alert_detail));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { DeleteBDD(); } });
        builder.setNegativeButton(getResources().getText(R.string.str_alerte_non), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { Toast.makeText(getApplicationContext(), R.string.str_action_delete_cancel, Toast.LENGTH_LONG).show(); } });
        builder.show();
    }

    /**
     * Every switch change is passed to onClick, which reads the checked state from the view itself
     * and ignores estVerifie. A switch has both listeners attached, so onClick has to give the
     * same result if it runs more than once for one tap.
     */
    @Override
    public void onCheckedChanged(CompoundButton tButton, boolean estVerifie)
    {
        onClick(tButton);
    }

    /**
     * Switches write their setting and leave doAutosave true, so the settings are saved right
     * away. The four buttons start their own action and clear doAutosave. Only the master
     * notification switch and the discreet switch set doNotifications, which makes the
     * notification manager check its state again.
     */
    @Override
    public void onClick(View v)
    {
        boolean doNotifications = false;
        boolean doAutosave = true;
            // Buttons are not Switch instances, so the cast throws for them and estVerifie stays
            // false; no button case reads it.
            boolean estVerifie = false; try { estVerifie = ((Switch)v).isChecked(); } catch (Exception e) { };
        switch (v.getId()) {
            case R.id.checkBoxAutosave: TMProprietes._tSettings._estAutoSave = estVerifie; break;
            case R.id.checkBoxNotifAll: TMProprietes._tSettings._estNotificationsActives = estVerifie; doNotifications = true; EnableNotifications(estVerifie); break;
            case R.id.checkBoxNotifPriseBientot: TMProprietes._tSettings._estNotificationsPriseBientot = estVerifie;   break;
            case R.id.checkBoxNotifPrisePassee: TMProprietes._tSettings._estNotificationsPrisePassee = estVerifie;   break;
            case R.id.checkBoxNotifBoiteVide: TMProprietes._tSettings._estNotificationsBoiteVide = estVerifie;   break;
            case R.id.checkBoxNotifBoitePerimee: TMProprietes._tSettings._estNotificationsBoitePerimee = estVerifie;   break;
            case R.id.checkBoxNotifDiscret: TMProprietes._tSettings._estDiscret = estVerifie; doNotifications = true;   break;
            // Whichever way this switch is turned, _estDefiniTestoMemo3 is set to true.
            case R.id.checkBoxNotifDisplayTM3: TMProprietes._tSettings._estAfficheTestoMemo3 = estVerifie; TMProprietes._tSettings._estDefiniTestoMemo3 = true; break;
            case R.id.ButtonExportBDD: ExporteBDD(); doAutosave = false;  break;
            case R.id.ButtonImportBDD: ConfirmationImportBDD(); doAutosave = false;  break;
            case R.id.ButtonDeleteBDD: ConfirmationDeleteBDD(); doAutosave = false;  break;
            case R.id.IconShareTMDBFile: PartageBDD(); doAutosave = false; break;
        }
        // Events are rebuilt after every handled view, buttons included, so changed notification
        // flags take effect at once.
        TMProprietes._tPharmacie.ConstruitEvenements();
        if (doAutosave) { TMProprietes._tPharmacie._tGestionBDD.SauveSettings(); TMProprietes._tPharmacie._tGestionBDD.CheckAutoSave(); } //Si activation de l'enregistrement automatique, alors on sauvegarde tout de suite les modifications
        if (doNotifications) TGestionnaireNotifications.Verifie(this);
    }

    /**
     * Only the four per-event switches follow the master switch; the discreet switch stays usable.
     * Their checked states are kept while they are disabled.
     */
    private void EnableNotifications(boolean doEnable)
    {
        ((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setEnabled(doEnable);
        ((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setEnabled(doEnable);
        ((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setEnabled(doEnable);
        ((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setEnabled(doEnable);
    }

    /**
     * This runs both when the field gains focus and when it loses it, since b is ignored. Both
     * text fields are read and saved each time, followed by CheckAutoSave.
     */
    @Override
    public void onFocusChange(View v, boolean b)
    {
        TMProprietes._tSettings._sNotificationMessageDiscret = GetText(R.id.editTextMessageDiscret);
        TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("DISCRET_MESSAGE", TMProprietes._tSettings._sNotificationMessageDiscret, false);

        TMProprietes._tSettings._sFilename = GetText(R.id.EditTextNewFileName);
        TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("FILENAME", TMProprietes._tSettings._sFilename, false);

        TMProprietes._tPharmacie._tGestionBDD.CheckAutoSave();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The chosen name is copied into the file name field, which GetFilename reads first, so
        // picking an entry decides which file export, import and share use.
        String p = parent.getItemAtPosition(position).toString();

        ((TextView)findViewById(R.id.EditTextNewFileName)).setText(p);

        if (p.equals("oz"))
        {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }
}
