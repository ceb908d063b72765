/*
 * Popup dialog for editing one gear item. The constructor inflates the layout; showGearDialog then
 * shows the popup, creates four observable values, binds label and statistics updaters to them,
 * and fills the widgets from the gear. Text watchers on price, distance and time call the sync
 * methods, which parse the field, write the gear, and set the matching value, or null on bad
 * input. The Done button's enabled state is bound to the nickname, the date and those three
 * values. Done copies the remaining fields and calls saveGear; Cancel just dismisses. Nothing that
 * reads the values may run before showGearDialog.
 */
package com.jaltetix.sportablet.ui;

import static com.jaltetix.sportablet.ui.binding.Bindings.ofAction;
import static com.jaltetix.sportablet.ui.binding.Bindings.ofEnabled;
import static com.jaltetix.sportablet.ui.binding.Bindings.ofNotNull;
import static com.jaltetix.sportablet.ui.binding.Bindings.ofObservable;
import static com.jaltetix.sportablet.ui.binding.Bindings.ofText;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltetix.log.NumberViews;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.GearDao;
import com.jaltetix.sportablet.gear.GearDetailsImpl;
import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.ui.binding.Action;
import com.jaltetix.sportablet.ui.binding.ListenerList;
import com.jaltetix.sportablet.ui.binding.ObservableValue;
import com.jaltetix.sportablet.ui.components.CurrencyList;
import com.jaltetix.sportablet.ui.components.DatabaseErrorToast;
import com.jaltetix.sportablet.ui.components.DateTextView;
import com.jaltetix.sportablet.workout.Formats;

public final class GearDialog extends popup.PopupDialog {

    TextView priceField;
	private ListenerList bindingGroup;
    
    private CurrencyList currencyList;
    private TextView distanceField, timeField;
    
	/**
	 * Listeners are built during field initialisation; each one only stores this dialog and reads
	 * its fields when it fires.
	 */
	private View.OnClickListener cancelListener = new GearCancelClickListener(this), doneListener = new GearDoneClickListener(this);
	
	private AdapterView.OnItemSelectedListener currencyListener = new CurrencySelectionListener(this);
		
	/**
	 * Actions bound in showGearDialog; each reads the dialog's current fields when performed.
	 */
	private Action timeLabelUpdater = new TimeLabelUpdater(this), 
					distanceLabelUpdater = new DistanceLabelUpdater(this), 
					costRateUpdater = new CostRateUpdater(this),
					timeDistanceUpdater = new TotalStatsUpdater(this);
	
	TextView brandField, modelField, nicknameField, notesField;
	/**
	 * Long distance unit of the current unit system, set in showGearDialog and appended to the
	 * cost-per-distance label.
	 */
	String distanceUnit;	
	
    CheckBox retiredCheck;
    /**
     * Holds the selected currency as a String; it is written by CurrencySelectionListener and read
     * when Done is clicked.
     */
    ObservableValue currencyValue;
    /**
     * Price holds a Double, distance a Double in the display unit, and time an Integer in seconds;
     * null marks invalid field input.
     */
    private ObservableValue priceValue, distanceValue, timeValue;
        
    DateTextView dateField;
    
    Context context;    
    View contentView;

    /**
     * Edited in place: the sync methods and the Done handler write into it before saveGear stores
     * it.
     */
    GearDetailsImpl gear;
    
	public GearDialog(Context context, View parent, GearDetailsImpl gear)
	{
		// When gear_dialog_root is found in the parent, inflate also attaches the new layout to
		// it.
		super(context, ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.gear_dialog, (ViewGroup)parent.findViewById(R.id.gear_dialog_root)));
		this.context = context;
		this.contentView = getContentView();
        this.gear = gear;
	}
	
	public void showGearDialog() 
	{
        showAtLocation(contentView, Gravity.CENTER, 0, 0);	
        prepareWindow();
        prepareContent();
        
        // Values are created fresh on each call, so the bindings added below refer to the current
        // set.
        currencyValue = new ObservableValue();
        priceValue = new ObservableValue();
        distanceValue = new ObservableValue();
        timeValue = new ObservableValue();
        
        bindingGroup = new ListenerList();
        bindingGroup.add(ofAction(timeLabelUpdater).
        		bindTo(ofObservable(currencyValue)));
        bindingGroup.add(ofAction(distanceLabelUpdater).
        		bindTo(ofObservable(currencyValue)));
        // The cost-rate updater reruns when any of price, distance or time changes; the
        // total-stats updater reruns when distance or time changes.
        bindingGroup.add(ofAction(costRateUpdater).
        			bindTo(ofObservable(priceValue).or(ofObservable(distanceValue)).or(ofObservable(timeValue))));
        bindingGroup.add(ofAction(timeDistanceUpdater).
    			bindTo(ofObservable(distanceValue).or(ofObservable(timeValue))));
        
        // Values are seeded after the bindings exist, so the bound updaters are attached when the
        // first values arrive.
        priceValue.setValue(gear.getPrice());
        // The gear keeps its offset in kilometres: a stored 5 becomes 5000 m before fromMeters
        // converts it to the display unit.
        distanceValue.setValue(Units.current.fromMeters(1000*gear.getOffsetDistance()));
        timeValue.setValue(gear.getOffsetTime());

        Button button = (Button)contentView.findViewById(R.id.cancel);
        button.setOnClickListener(cancelListener);
        
        // The button variable is reused; from here on it refers to Done, which the final binding
        // enables or disables.
        button = (Button)contentView.findViewById(R.id.done);
        button.setOnClickListener(doneListener);        
        
        brandField = (TextView)contentView.findViewById(R.id.editBrand);
        brandField.setText(gear.getBrand());

        modelField = (TextView)contentView.findViewById(R.id.editModel);
        modelField.setText(gear.getModel());

        nicknameField = (TextView)contentView.findViewById(R.id.editNickname);
        nicknameField.setText(gear.getNickname());

        notesField = (TextView)contentView.findViewById(R.id.editNotes);     
        notesField.setText(gear.getNotes());
        
        dateField = (DateTextView)contentView.findViewById(R.id.dateTextView);
        dateField.setTimeMillis(gear.getPurchaseTimestamp());
        
        priceField = (TextView)contentView.findViewById(R.id.editPrice);
        priceField.setText(Formats.formatAmount((Double)priceValue.getValue()));
        priceField.setOnFocusChangeListener(new FocusKeyboardListener(this));
        // Watchers are attached after setText, so filling a field does not trigger its sync
        // method.
        priceField.addTextChangedListener(new PriceTextWatcher(this));

        currencyList = (CurrencyList)contentView.findViewById(R.id.currencies);
        currencyList.setOnItemSelectedListener(currencyListener);
        // The currency is set after the listener is attached, so the resulting selection callback
        // fills currencyValue.
        currencyList.setCurrency(gear.getCurrency());
        
        distanceField = (TextView)contentView.findViewById(R.id.editDistanceOfs);
        distanceField.setText(Formats.formatDecimal((Double)distanceValue.getValue()));
        distanceField.addTextChangedListener(new DistanceTextWatcher(this));
        
        distanceUnit = Units.current.getLongDistanceUnit();
        
        TextView distanceUnitLabel = (TextView)contentView.findViewById(R.id.distanceOffsUnit);
        distanceUnitLabel.setText(distanceUnit);
        
        timeField = (TextView)contentView.findViewById(R.id.editTimeOfs);
        // Time is stored in seconds and shown in hours, e.g. 5400 becomes 1.5.
        timeField.setText(Formats.formatDecimal((double)((Integer)timeValue.getValue())/3600.0));
        timeField.addTextChangedListener(new TimeTextWatcher(this));

        TextView totalDistanceUnitLabel = (TextView)contentView.findViewById(R.id.totalDistanceUnit);
        totalDistanceUnitLabel.setText(distanceUnit);
        
        retiredCheck = (CheckBox)contentView.findViewById(R.id.checkRetired);
        retiredCheck.setChecked(gear.isRetired());
        
        // Done is enabled only while the nickname and date conditions hold and none of price,
        // distance or time is null.
        bindingGroup.add(ofEnabled(button).bindTo(
        		ofText(nicknameField).and(ofText(dateField)).
        		and(ofNotNull(priceValue)).and(ofNotNull(distanceValue)).and(ofNotNull(timeValue))));    
	}

	/**
	 * Text size of the dialog's fields in sp, also given to the shown currency.
	 */
	float getTextSize()
	{
		return 18;
	}
	       
    /**
     * Stores the gear through a new GearDao and commits it. Any exception shows a database toast,
     * rolls back, and returns false so the Done handler keeps the dialog open. The commit sits
     * outside the try, so an exception there reaches the caller.
     */
    boolean saveGear()
    {
    	GearDao database = null;
		try {
			database = new GearDao(context);
			database.storeGear(gear);
		}
		catch (Exception ex) {
			DatabaseErrorToast.showDatabaseError(context);
			// The dao is still null when its own constructor threw, leaving nothing to roll back.
			if (database != null)
				database.rollback();
			return false;
		}

		database.commit();
		return true;    	
    }

    protected void syncDistance()
    {
        Double distance = NumberViews.parseDouble(distanceField);
        // An unparsable or negative entry stores a zero offset and a null value, which disables
        // Done until the input is valid.
        if (distance == null || distance < 0)
        {
	        gear.setOffsetDistance(0);
	        distanceValue.setValue(null);
        }
        else
        {
        	// For example, 12.5 in the display unit goes to metres, then is divided by 1000 to the
        	// kilometres the gear stores.
        	double meters = Units.current.toMeters(distance);
	        gear.setOffsetDistance(meters/1000);
	        distanceValue.setValue(distance);
        }
    }
    
    protected void syncTime()
    {
        Double hours = NumberViews.parseDouble(timeField);
        // Hours above 100000 are rejected like negative ones; valid input is rounded to whole
        // seconds, e.g. 1.25 h gives 4500.
        if (hours == null || hours < 0 || hours > 100000)
        {
	        gear.setOffsetTime(0);
	        timeValue.setValue(null);
        }
        else
        {
	        gear.setOffsetTime((int)Math.round(3600*hours));
	        timeValue.setValue((int)Math.round(3600*hours));
        }
    }
    
    protected void syncPrice()
    {
        Double cost = NumberViews.parseDouble(priceField);
        // An unparsable or negative price stores 0 in the gear and null in the value, which
        // disables Done.
        if (cost == null || cost < 0)
        {
	        gear.setPrice(0);
	        priceValue.setValue(null);
        }
        else
        {
	        gear.setPrice(cost);
	        priceValue.setValue(cost);
        }    	
    }    
}
