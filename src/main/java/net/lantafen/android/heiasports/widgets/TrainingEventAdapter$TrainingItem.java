package net.lantafen.android.heiasports.widgets;

import android.os.Parcel;
import android.os.Parcelable;

import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.widgets.FlexibleAdapter$Item;

/**
 * A parcelable training event adapter item
 */
public class TrainingEventAdapter$TrainingItem extends FlexibleAdapter$Item implements Parcelable {
	/**
	 * View types. The same value is written first to the parcel and selects which payload follows.
	 */
	public static final int HEADER = 1;
	public static final int ITEM = 0;

    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {
        public TrainingEventAdapter$TrainingItem createFromParcel(Parcel in) {
            return new TrainingEventAdapter$TrainingItem(in);
        }

        public TrainingEventAdapter$TrainingItem[] newArray(int size) {
            return new TrainingEventAdapter$TrainingItem[size];
        }
    };

    public TrainingEventAdapter$TrainingItem() {
	}

    /**
     * Read order mirrors writeToParcel: view type, enabled byte, then payload. An unknown view
     * type gives a null item and reads no payload.
     */
    public TrainingEventAdapter$TrainingItem(Parcel in) {
		viewType = in.readInt();
		enabled = (in.readByte() == 1);
		switch (viewType) {
            case ITEM:
			item = TrainingEvent.CREATOR.createFromParcel(in);
			break;
            case HEADER:
			item = TrainingEventAdapter$Header.CREATOR.createFromParcel(in);
			break;
            default:
			item = null;
			break;
		}
	}

    /**
     * Copies an existing item. saveState uses it to make every item parcelable.
     */
    public TrainingEventAdapter$TrainingItem(FlexibleAdapter$Item item) {
		super(item);
	}

    public TrainingEventAdapter$TrainingItem(TrainingEvent event) {
		viewType = ITEM;
		enabled = true;
		item = event;
	}

    public TrainingEventAdapter$TrainingItem(TrainingEventAdapter$Header header) {
		viewType = HEADER;
		// Headers are disabled so they cannot be clicked.
		enabled = false;
		item = header;
	}


	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(viewType);
		dest.writeByte(enabled ? (byte) 1 : (byte) 0);
		switch (viewType) {
            case ITEM:
			((TrainingEvent) item).writeToParcel(dest, flags);
			break;
            case HEADER:
			((TrainingEventAdapter$Header) item).writeToParcel(dest, flags);
			break;
		}
	}
}
