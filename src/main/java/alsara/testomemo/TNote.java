/*
 * Pairs a note string with a Long held in _fDate. Both fields are public and set directly.
 */
package alsara.testomemo;

public final class TNote
{
    public TNote(Long fDate, String Note)
    {
        this._fDate = fDate;
        this._sNote = Note;
    }
    public Long _fDate;
    public String _sNote;
}
