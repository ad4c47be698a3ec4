/*
 * Connects an EditText, and optionally an icon, to a DatePickerDialog. A tap on either opens the
 * dialog at the date held in myCalendar. A date picked there is stored in _tDate without its time
 * and written into the field as the date part of the default SimpleDateFormat output, and only
 * then is the owner notified. Future days cannot be picked unless the constructor allows them.
 */
package alsara.testomemo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class TMTextDatePicker implements DatePickerDialog.OnDateSetListener, View.OnClickListener
{
    private Calendar myCalendar;
    private Context _tContext;
    public Date _tDate;
    private EditText editText;
    TReaction _tOwner;
    private boolean _estAutoriseFutur;

    public TMTextDatePicker(Context tContext, EditText et, boolean bAutoriseFutur, TReaction owner)
    {
        this(tContext, et, null, null, bAutoriseFutur, owner);
    }
    public TMTextDatePicker(Context tContext, EditText et, ImageView imageView, boolean bAutoriseFutur, TReaction owner)
    {
        this(tContext, et, imageView, null, bAutoriseFutur, owner);
    }
    /**
     * A non-null date sets the calendar and the field text without notifying the owner. With null,
     * the field is left as it is and the dialog opens on today.
     */
    public TMTextDatePicker(Context tContext, EditText et, ImageView imageView, Date date, boolean bAutoriseFutur, TReaction owner)
    {
        this._tDate = date;
        this._tOwner = owner;
        this.editText = et; // on anchore sur l'input texte principal, déjà...
        et.setOnClickListener(this);
        if (imageView != null) imageView.setOnClickListener(this);
        myCalendar = Calendar.getInstance();
        if (_tDate != null)
        {
            myCalendar.setTime(_tDate);
            SimpleDateFormat sdf = new SimpleDateFormat();
            String tString = sdf.format(_tDate);
            int iPos = tString.indexOf(' ');
            String tStringDateOnly = tString.substring(0, iPos);
            et.setText(tStringDateOnly);
        }
        _tContext = tContext;
        _estAutoriseFutur = bAutoriseFutur;
    }

    /**
     * Only year, month and day are replaced, so the calendar keeps its time of day, which SetDate
     * then strips.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SetDate(myCalendar.getTime()); // se charge d'appeler le trigger
    }

    public void SetDate(Date D)
    {
        _tDate = TMProprietes.EnleveHeure(D);

        Date tShow = _tDate;
        SimpleDateFormat sdf = new SimpleDateFormat();
        String tString = sdf.format(tShow);
        int iPos = tString.indexOf(' ');
        String tStringDateOnly = tString.substring(0, iPos);
        editText.setText(tStringDateOnly);
        // The owner is notified only after setText, so it reads the updated field.
        if (_tOwner != null) _tOwner.onTReaction(); // place le trigger (si existant) après le settext
    }

    @Override
    public void onClick(View v)
    {   // afficher le datepicker
        DatePickerDialog datePickerDialog = new DatePickerDialog(_tContext,
                this,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        // The maximum date is now, which makes today the last day that can be picked.
        if (!_estAutoriseFutur) datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }
}
