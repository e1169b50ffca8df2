/*
 * Presents a wrapped cursor as the eight search-suggestion columns by mapping each requested
 * column onto a source column. Row count and positioning are forwarded to the source, and closing
 * closes both cursors. Source column 1 feeds the intent data and, through extractDomain, both
 * second-line text columns.
 */
package suggest;

import android.database.AbstractCursor;
import android.database.Cursor;

import net.zenlevik.mobilenow.browser.DomainUtil;

public final class SuggestCursor extends AbstractCursor {
    public static final String[] COLUMN_NAMES;
    public final Cursor cursor;

    static {
        // The position of each name is the index that getString and getLong switch on.
        COLUMN_NAMES = new String[]{"_id", "suggest_intent_action", "suggest_intent_data", "suggest_text_1", "suggest_text_2", "suggest_text_2_url", "suggest_icon_1", "suggest_last_access_hint"};
    }

    public SuggestCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public int getCount(){
        return this.cursor.getCount();
    }

    @Override
    public double getDouble(int i){
        throw new UnsupportedOperationException();
    }

    @Override
    public float getFloat(int i){
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(int i){
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLong(int i){
        // Only the id and last-access columns are numeric: index 0 reads source column 0, and
        // index 7 reads source column 4.
        switch(i){
            case 0:
                return this.cursor.getLong(0);
            case 7:
                return this.cursor.getLong(4);
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public short getShort(int i){
        throw new UnsupportedOperationException();
    }

    @Override
    public String getString(int i){
        switch(i){
            case 0:
                return this.cursor.getString(i);
            case 1:
                // The intent action is a constant rather than a value from the source, so every
                // row opens with the VIEW action.
                return "android.intent.action.VIEW";
            case 2:
                return this.cursor.getString(1);
            case 3:
                return this.cursor.getString(2);
            case 4:
            // Both second-line columns return the same extracted domain of the source's column 1.
            case 5:
                return DomainUtil.extractDomain(this.cursor.getString(1));
            case 6:
                return this.cursor.getString(3);
            case 7:
                return this.cursor.getString(4);
            default:
                // Unknown indexes give null, which makes isNull report them as null instead of
                // throwing.
                return null;
        }
    }

    @Override
    public boolean isNull(int i){
        // Column i is read through the same mapping as getString.
        return getString(i) == null;
    }

    @Override
    public void close(){
        super.close();
        // The wrapped cursor is closed after the base class's close runs.
        this.cursor.close();
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition){
        // A move succeeds only when the wrapped cursor reaches the same position, which keeps both
        // cursors on one row.
        return this.cursor.moveToPosition(newPosition);
    }
}
