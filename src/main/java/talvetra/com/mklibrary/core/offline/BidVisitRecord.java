/*
 * Holds one visit record keyed by a bid, with its last visit time and last update-check time. It
 * is built from the first row of a cursor with _id, visit and checkupdate columns.
 */
package talvetra.com.mklibrary.core.offline;

import android.database.Cursor;
import android.text.TextUtils;

public class BidVisitRecord
{
	public String bid;
	public long lastVisitTime;
	public long checkUpdateTime;

	public BidVisitRecord(String bid)
	{
		this.bid = bid;
	}

	@Override
	public String toString()
	{
		return "bid=" + bid + ";lastVisitTime=" + lastVisitTime;
	}

	public static BidVisitRecord fromCursor(Cursor cursor)
	{
		BidVisitRecord usage = null;

		if (cursor != null && cursor.getCount() != 0
				&& !cursor.isClosed() && cursor.getColumnCount() != 0)
		{
			cursor.moveToFirst();
			String bid = cursor.getString(cursor.getColumnIndex("_id"));
			
			// A row with an empty or null id yields null rather than a record.
			if (!TextUtils.isEmpty(bid))
			{
				usage = new BidVisitRecord(bid);
				usage.lastVisitTime = cursor.getLong(cursor.getColumnIndex("visit"));
				usage.checkUpdateTime = cursor.getLong(cursor.getColumnIndex("checkupdate"));
			}
		}

		return usage;
	}
}
