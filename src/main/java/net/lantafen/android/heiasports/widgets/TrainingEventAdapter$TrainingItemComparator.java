package net.lantafen.android.heiasports.widgets;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.android.widgets.FlexibleAdapter$Item;

/**
 * A default comparator that sorts TrainingItems by year and week, putting
 * each header before the events of its week.
 */
public class TrainingEventAdapter$TrainingItemComparator implements Comparator {
	public static final Integer HEADER = 0;	public static final Integer TRAINING_EVENT = 1;
    /**
     * The parser and calendar are shared and changed on every compare, so one comparator must not
     * be used by two threads at once.
     */
    SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");	private Calendar calendar = Calendar.getInstance();


	public int compare(Object lhs, Object rhs) {
        return compare((FlexibleAdapter$Item) lhs, (FlexibleAdapter$Item) rhs);
	}

	public int compare(FlexibleAdapter$Item lhs, FlexibleAdapter$Item rhs) {
		// Two situations:
		// 1. both are training events
		// 2. combination of training event and header
		int result = 1;

		// Null items and items with null content sort last.
		if (lhs == null || lhs.getItem() == null)
			result = 1;
		else if (rhs == null || rhs.getItem() == null)
			result = -1;
		else if (lhs.getItem() instanceof TrainingEvent && rhs.getItem() instanceof TrainingEvent)
			result = ((TrainingEvent) lhs.getItem()).compareTo((TrainingEvent) rhs.getItem());
		else {
			// Mixed pairs are keyed by year, then week, then type. Events use the last day of
			// their week, as Header does, so each falls into its header's week. HEADER (0) before
			// TRAINING_EVENT (1) puts each header above its events. An unparseable date keeps all
			// keys at 0, so that event sorts like a header of year 0, week 0.
			Integer lhsYear = 0;
			Integer lhsValue = 0;
			Integer lhsType = 0;
			Integer rhsYear = 0;
			Integer rhsValue = 0;
			Integer rhsType = 0;


			if (lhs.getItem() instanceof TrainingEventAdapter$Header) {
				lhsYear = ((TrainingEventAdapter$Header) lhs.getItem()).year;
				lhsValue = ((TrainingEventAdapter$Header) lhs.getItem()).value;
				lhsType = HEADER;
			}
			else if (lhs.getItem() instanceof TrainingEvent) {
				try {
					calendar.setTime(dateParser.parse(((TrainingEvent) lhs.getItem()).getDate()));
					calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
					lhsYear = calendar.get(Calendar.YEAR);
					lhsValue = calendar.get(Calendar.WEEK_OF_YEAR);
					lhsType = TRAINING_EVENT;
				} catch (ParseException e) {
                    Log.e(TrainingEventAdapter.TAG, "Cannot parse date.", e);
				}
			}

            if (rhs.getItem() instanceof TrainingEventAdapter$Header) {
                rhsYear = ((TrainingEventAdapter$Header) rhs.getItem()).year;
                rhsValue = ((TrainingEventAdapter$Header) rhs.getItem()).value;
                rhsType = HEADER;
            }
            else if (rhs.getItem() instanceof TrainingEvent) {
                try {
                    calendar.setTime(dateParser.parse(((TrainingEvent) rhs.getItem()).getDate()));
                    calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
                    rhsYear = calendar.get(Calendar.YEAR);
                    rhsValue = calendar.get(Calendar.WEEK_OF_YEAR);
                    rhsType = TRAINING_EVENT;
                } catch (ParseException e) {
                    Log.e(TrainingEventAdapter.TAG, "Cannot parse date.", e);
                }
            }

			result = lhsYear.compareTo(rhsYear);

			if (result == 0)
				result = lhsValue.compareTo(rhsValue);

			if (result == 0)
				result = lhsType.compareTo(rhsType);

		}

		return result;
	}
}
