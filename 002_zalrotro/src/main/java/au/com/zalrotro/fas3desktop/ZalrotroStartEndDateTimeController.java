/*
 * Combines a start date and start, end and break time fields into one work period, and reports its
 * length in seconds to a single registered listener. initialize registers updateListener on all
 * four fields; it recomputes the seconds and notifies only when the value differs from the last
 * one sent. setQuantity works the other way, deriving the end time or the break from a requested
 * number of hours while doUpdate is cleared. An end time not after the start time is read as
 * falling on the next day, both in the quantity arithmetic and in the end date-time getters.
 * buildZalrotroXBRL and loadZalrotroXBRL write and read the period as three namespaced elements.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelDateInterface;
import au.com.zalrotro.widget.ZalrotroLabelTimeInterface;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroStartEndDateTimeController extends ZalrotroBranchController {

	@FXML
	private ZalrotroLabelDateInterface startDate;
	
	@FXML
	private ZalrotroLabelTimeInterface startTime;
	
	@FXML
	private ZalrotroLabelTimeInterface endTime;
	
	@FXML
	private ZalrotroLabelTimeInterface breakTime;
	
	/**
	 * The only outside listener; it receives the period length in seconds, not hours.
	 */
	private ChangeListener<Integer> changeListener = null;
	
	/**
	 * Seconds last passed to changeListener, null until the first notification; updateListener
	 * compares against it so that unchanged totals are not re-sent.
	 */
	private Integer lastNotifiedQuantity = null;
	
	private DateTimeFormatter outputDateTimeFormatter;
	private DateTimeFormatter inputDateTimeFormatter;
	private DateTimeFormatter breakTimeFormatter;

	/**
	 * While false, updateListener returns at once; setQuantity clears it before rewriting fields
	 * and sets it back on every return path.
	 */
	protected boolean doUpdate = true;
	
	@Override
	public void initialize() {

		outputDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
		
		inputDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

		breakTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
		
		// One String listener is shared by the three time fields; the date field takes its
		// listener through a separate setter.
		ChangeListener<String> cl = (observable, oldValue, newValue) -> updateListener();
		
        startTime.setSingleChangeListener(cl);
		
        endTime.setSingleChangeListener(cl);

		breakTime.setSingleChangeListener(cl);

		startDate.setSingleDateChangeListener((observable, oldValue, newValue) -> updateListener());

	}

	public LocalDate getStartDate() {
    	return startDate.getLocalDate();
    }

	/**
	 * A blank start time counts as midnight once a date is set, so a date alone still yields a
	 * start date-time; null comes back only when both are blank.
	 */
	public LocalTime getStartTime() {
		LocalTime st = startTime.getLocalTime();
		if (st != null) {
			return st;
		}
		LocalDate sd = getStartDate();
		if (sd != null) {
			return java.time.LocalTime.MIN;
		} else {
			return null;
		}
	}

	public LocalTime getEndTime() {
		return endTime.getLocalTime();
	}

	public LocalDateTime getStartDateTime() {
		LocalDate sd = getStartDate();
		if (sd == null) {
			return null;
		}
		LocalTime st = getStartTime();
		if (st == null) {
			return sd.atStartOfDay();
		} else {
			return LocalDateTime.of(sd, st);
		}
	}

	/**
	 * Equal times roll over too: 08:00 to 08:00 ends at 08:00 the following day.
	 */
	public LocalDateTime getEndDateTime() {
		LocalTime st = getStartTime();
		if (st == null) {
			return null;
		}
		LocalTime et = getEndTime();
		if (et == null) {
			return null;
		}
		LocalDate sd = getStartDate();
		if (sd == null) {
			return null;
		}
		if (et.isAfter(st)) {
			return LocalDateTime.of(sd, et);
		} else {
			LocalDate ed = getStartDate().plusDays(1);
			return LocalDateTime.of(ed, et);
		}
	}

	/**
	 * Needs all four fields, break included. With start 22:00, end 06:00 and break 00:30, the end
	 * is not after the start, so 86400 + 3600*(6-22) - 1800 = 27000 seconds.
	 */
	public Integer calculateQuantitySeconds() {
		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		LocalTime et = endTime.getLocalTime();
		LocalTime bt = breakTime.getLocalTime();
		if (sd == null || st == null || et == null || bt == null) {
			return null;
		}
		
		if (et.compareTo(st) > 0) {
			return 3600 * (et.getHour() - st.getHour()) + 60 * (et.getMinute() - st.getMinute()) + et.getSecond() - st.getSecond() - 3600 * bt.getHour() - 60 * bt.getMinute() - bt.getSecond();
		} else {
			return 86400 + 3600 * (et.getHour() - st.getHour()) + 60 * (et.getMinute() - st.getMinute()) + et.getSecond() - st.getSecond() - 3600 * bt.getHour() - 60 * bt.getMinute() - bt.getSecond();
		}
		
	}
	
	/**
	 * Converts seconds to fractional hours, for example 27000 / 3600.0 = 7.5.
	 */
	public Double calculateQuantity() {
		Integer secs = calculateQuantitySeconds();
		if (secs == null) {
			return null;
		}
		return secs.intValue()/3600.0;
	}
	
	/**
	 * Rewrites the end time or the break so that the period matches newQuantity hours; the start
	 * date and time are never derived, only cleared.
	 */
	public void setQuantity(Double newQuantity) {
		Double ourQuantity = calculateQuantity();

		if (ourQuantity == null && newQuantity == null) {
			return;
		} else if (ourQuantity != null && newQuantity != null) {
			if (ourQuantity.equals(newQuantity)) {
				return;
			} else if (Math.round(ourQuantity.doubleValue() * 60) == Math.round(newQuantity.doubleValue() * 60)) {
				return;
			}
		}
		
		// suppress listener notifications while the fields are rewritten
		doUpdate = false;

		//validate values
		if (newQuantity == null) {
			startDate.setLocalDate(null);
			startTime.setText(null);
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		} else if (newQuantity < 0.0 || newQuantity > 24.0) {
			startDate.setLocalDate(null);
			startTime.setText(null);
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		}

		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		LocalTime et = endTime.getLocalTime();

		//if start date or time is missing, clear all fields that we can calculate
		if (sd == null) {
			startTime.setText(null);
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		} else if (st == null) {
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		}

		int break_seconds = 0;
		
		//obtain existing break time (if possible)
		LocalTime bt = breakTime.getLocalTime();
		if (bt != null) {
			break_seconds = 3600 * bt.getHour() + 60 * bt.getMinute() + bt.getSecond();
		}

		// Fractional seconds are dropped by intValue: 7.5 hours gives 27000.
		int newQuantitySeconds = Double.valueOf(newQuantity * 3600.0).intValue();

		//if no end time
		if (et == null) {
			//limit the break so quantity plus break fits in one day
			
			if (break_seconds + newQuantitySeconds > 86400) {
				break_seconds = + 86400 - newQuantitySeconds; 
			}

			//calculate new end time 
			et = st.plusSeconds(newQuantitySeconds + break_seconds);
			endTime.setLocalTime(et);
			breakTime.setTimeBySeconds(break_seconds);
			doUpdate = true;
			return;
			
		}

		//if end time is present calculate existing duration
		int duration = 0;
		// Same next-day rule as calculateQuantitySeconds, but without subtracting a break.
		if (et.compareTo(st) > 0) {
			duration = 3600 * (et.getHour() - st.getHour()) + 60 * (et.getMinute() - st.getMinute()) + et.getSecond() - st.getSecond();
		} else {
			duration = 86400 + 3600 * (et.getHour() - st.getHour()) + 60 * (et.getMinute() - st.getMinute()) + et.getSecond() - st.getSecond();
		}
		
		//calculate new break
		break_seconds = duration - newQuantitySeconds;
		// With 09:00 to 17:00 (28800 s), 7.5 hours leaves a break of 1800 s. A request for 9 hours
		// goes negative, so the break becomes 0 and the end moves to 18:00.
		if (break_seconds < 0) {
			break_seconds = 0;

			//if negative break, clear break and adjust end time
			LocalDateTime edt = LocalDateTime.of(sd, st);
			edt = edt.plusSeconds(newQuantitySeconds);
			endTime.setLocalTime(edt.toLocalTime());
			breakTime.setTimeBySeconds(break_seconds);
			doUpdate = true;
			return;
		} else {
			//if positive break, put the remainder in break
			breakTime.setTimeBySeconds(break_seconds);
			doUpdate = true;
			return;
		}

	}

	public void setStartDateTime(LocalDateTime ldt) {
		startDate.setLocalDate(ldt.toLocalDate());
		startTime.setLocalTime(ldt.toLocalTime());
	}

	/**
	 * A start time of exactly midnight is stored as a blank time, mirroring getStartTime, which
	 * reports a blank time as midnight. When only the end is given, its date becomes the start
	 * date.
	 */
	public void setStartEndDateTime(LocalDateTime sdt, LocalDateTime edt) {
		if (edt == null) {
			endTime.setLocalTime(null);
			if (sdt != null) {
				startDate.setLocalDate(sdt.toLocalDate());
				LocalTime st = sdt.toLocalTime();
				if (st != null && st.equals(java.time.LocalTime.MIN)) {
					startTime.setLocalTime(null);
				} else {
					startTime.setLocalTime(sdt.toLocalTime());					
				}
			} else {
				startDate.setLocalDate(null);
				startTime.setLocalTime(null);
			}
		} else {
			if (sdt == null) {
				startDate.setLocalDate(edt.toLocalDate());
				startTime.setLocalTime(null);
				endTime.setLocalTime(edt.toLocalTime());
			} else {
				startDate.setLocalDate(sdt.toLocalDate());
				startTime.setLocalTime(sdt.toLocalTime());
				endTime.setLocalTime(edt.toLocalTime());
			}
		}
	}

	/**
	 * Only the time of day is kept; the end date is always derived from the start date by the
	 * getters.
	 */
	public void setEndDateTime(LocalDateTime ldt) {
		if (ldt == null) {
			endTime.setLocalTime(null);
			return;
		}
		endTime.setLocalTime(ldt.toLocalTime());
	}
	
	/**
	 * Fires on a change between null and a value, or between two different values; two nulls in a
	 * row send nothing.
	 */
	private void updateListener() {
		if (!doUpdate) {
			return;
		}
		Integer quantity = calculateQuantitySeconds();
		if (quantity == null && lastNotifiedQuantity == null) {
			return;
		} else if (lastNotifiedQuantity == null && quantity != null
				|| lastNotifiedQuantity != null && quantity == null
				|| lastNotifiedQuantity != null && quantity != null && !lastNotifiedQuantity.equals(quantity)) {
			ObservableValue<Integer> observableInteger = new ReadOnlyObjectWrapper<Integer>(quantity);
			// lastNotifiedQuantity advances only when a listener is set, so a listener registered
			// later is compared against the last value actually delivered.
			if (changeListener != null) {
				changeListener.changed(observableInteger, lastNotifiedQuantity, quantity);
				lastNotifiedQuantity = quantity;
			}
		}
	}
	
	public void setSingleChangeListener(ChangeListener<Integer> changeListener) {
		this.changeListener = changeListener;
	}

	public LocalDateTime getStartLocalDateTime() {
		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		if (st == null) {
			st = java.time.LocalTime.MIN;
		}
		if (sd == null) {
			return null;
		}

		return LocalDateTime.of(sd, st);
	}

	/**
	 * Uses the same next-day rule as getEndDateTime, but always treats a blank start time as
	 * midnight before comparing.
	 */
	public LocalDateTime getEndLocalDateTime() {
		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		if (st == null) {
			st = java.time.LocalTime.MIN;
		}
		LocalTime et = endTime.getLocalTime();
		if (sd == null || et == null) {
			return null;
		}
		if (et.compareTo(st) > 0) {
			return LocalDateTime.of(sd, et);
		} else {
			return LocalDateTime.of(sd.plusDays(1), et);
		}

	}

	public LocalTime getBreakLocalTime() {
		return breakTime.getLocalTime();
	}

	/**
	 * All three elements are appended on every call, with empty content when a value is missing;
	 * the element prefix comes from ZalrotroController.getNSP.
	 */
	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) {
		
		String namespace = "http://www.zalrotro.com.au/";
		
		String nsp = ZalrotroController.getNSP(namespace);
		
		Element el = resultDoc.createElementNS(namespace,nsp + ":startDateTime");
		LocalDateTime sdt = getStartLocalDateTime();
		if (sdt != null) {
			el.setTextContent(sdt.format(outputDateTimeFormatter));
		}
		resultElement.appendChild(el);
		
		el = resultDoc.createElementNS(namespace,nsp + ":endDateTime");
		LocalDateTime edt = getEndLocalDateTime();
		if (edt != null) {
			el.setTextContent(edt.format(outputDateTimeFormatter));
		}
		resultElement.appendChild(el);

		el = resultDoc.createElementNS(namespace,nsp + ":breakTime");
		LocalTime bt = getBreakLocalTime();
		if (bt != null) {
			el.setTextContent(bt.format(breakTimeFormatter));
		}
		resultElement.appendChild(el);
		
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) {
		
		// Each call handles one element, matched by namespace and local name; other elements are
		// ignored. A parse failure is caught and leaves the field unchanged.
		if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/") && loadElement.getLocalName() != null && loadElement.getLocalName().equals("startDateTime")) {
			try {
				LocalDateTime startDateTime = LocalDateTime.parse(loadElement.getTextContent(),inputDateTimeFormatter);
				if (startDateTime != null) {
					startDate.setLocalDate(startDateTime.toLocalDate());
					startTime.setLocalTime(startDateTime.toLocalTime());
				}
			} catch (Exception e) {}
		} else if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/") && loadElement.getLocalName() != null && loadElement.getLocalName().equals("endDateTime")) {
			try {
				// The date part of the end is dropped, because the end date is recomputed from the
				// start date whenever it is read.
				LocalDateTime endDateTime = LocalDateTime.parse(loadElement.getTextContent(),inputDateTimeFormatter);
				if (endDateTime != null) {
					endTime.setLocalTime(endDateTime.toLocalTime());
				}
			} catch (Exception e) {}
		} else if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/") && loadElement.getLocalName() != null && loadElement.getLocalName().equals("breakTime")) {
			try {
				LocalTime breakLocalTime = LocalTime.parse(loadElement.getTextContent(),breakTimeFormatter);
				if (breakLocalTime != null) {
					breakTime.setLocalTime(breakLocalTime);
				}
			} catch (Exception e) {}
		}
	}

}
