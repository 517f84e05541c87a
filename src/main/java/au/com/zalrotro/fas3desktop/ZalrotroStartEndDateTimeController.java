/*
 * Keeps a shift's start date, start time, end time and break time in four injected fields and
 * converts between them and a worked quantity. Edits to any field go through updateListener, which
 * reports the net seconds to a single registered listener. setQuantity works the other way,
 * deriving the end or break time from hours, with doUpdate cleared while it writes so its own
 * edits are not reported. An end time not after the start time is read as falling on the next day.
 * The values are also written to and read from XML elements in one namespace.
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

public class ZalrotroStartEndDateTimeController  extends ZalrotroBranchController {

	@FXML private ZalrotroLabelDateInterface startDate;
	@FXML private ZalrotroLabelTimeInterface startTime;
	@FXML private ZalrotroLabelTimeInterface endTime;
	@FXML private ZalrotroLabelTimeInterface breakTime;

	/**
	 * The one listener told of quantity changes; setSingleChangeListener replaces any earlier one.
	 */
	private ChangeListener<Integer> changeListener = null;
	/**
	 * Seconds value last passed to the listener, kept so that only real changes are reported.
	 */
	private Integer lastNotifiedQuantity = null;
	private DateTimeFormatter outputDateTimeFormatter;
	private DateTimeFormatter inputDateTimeFormatter;
	private DateTimeFormatter breakTimeFormatter;
	
	/**
	 * Cleared by setQuantity while it rewrites fields, so the field listeners do not report its
	 * intermediate values.
	 */
	protected boolean doUpdate = true; 
	
	@Override
	public void initialize() {
		outputDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
		inputDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
		breakTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
		// One listener instance is shared by the three time fields; every field edit, the date
		// included, ends in updateListener.
		ChangeListener<String> cl = (observable, oldValue, newValue) -> updateListener();
		startTime.setSingleChangeListener(cl);
		endTime.setSingleChangeListener(cl);
		breakTime.setSingleChangeListener(cl);
		startDate.setSingleDateChangeListener((observable, oldValue, newValue) -> updateListener());
	}
	
	public LocalDate getStartDate() {
		return startDate.getLocalDate();
	}

	public LocalTime getStartTime() {
		// A missing start time counts as midnight once a date is set.
		LocalTime st = startTime.getLocalTime();
		if (st != null)
			return st;
		LocalDate sd = getStartDate();
		if (sd != null)
			return LocalTime.MIN;
		return null;
	}

	public LocalTime getEndTime() {
		return endTime.getLocalTime();
	}

	public LocalDateTime getStartDateTime() {
		LocalDate sd = getStartDate();
		if (sd == null)
			return null;
		LocalTime st = getStartTime();
		if (st == null)
			return sd.atStartOfDay();
		return LocalDateTime.of(sd, st);
	}

	public LocalDateTime getEndDateTime() {
		LocalTime st = getStartTime();
		if (st == null)
			return null;
		LocalTime et = getEndTime();
		if (et == null)
			return null;
		LocalDate sd = getStartDate();
		if (sd == null)
			return null;
		// An end time equal to or before the start belongs to the next day, so 22:00 to 06:00 ends
		// on the day after the start date.
		if (et.isAfter(st)) {
			return LocalDateTime.of(sd, et);
		}
		else {
			LocalDate ed = getStartDate().plusDays(1);
			return LocalDateTime.of(ed, et);
		}
	}

	/**
	 * Returns end minus start minus break in seconds, or null if any of the four fields is empty;
	 * unlike getStartTime, a blank start time is not defaulted here. The result is negative when
	 * the break exceeds the span.
	 */
	public Integer calculateQuantitySeconds() {
		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		LocalTime et = endTime.getLocalTime();
		LocalTime bt = breakTime.getLocalTime();
		if (sd == null || st == null || et == null || bt == null)
			return null;
		if (et.compareTo(st) > 0) {
			return 3600 * (et.getHour() - st.getHour()) +
					60 * (et.getMinute() - st.getMinute()) +
					et.getSecond() - st.getSecond() -
					bt.getHour()*3600 - bt.getMinute()*60 - bt.getSecond();
		}
		else {
			// An end not after the start wraps past midnight: start 22:00, end 06:00 and break
			// 0:30 give 86400 - 57600 - 1800 = 27000 seconds. Equal times count as a full 24
			// hours.
			return 86400 + 3600 * (et.getHour() - st.getHour()) +
					60 * (et.getMinute() - st.getMinute()) +
					et.getSecond() - st.getSecond() -
					bt.getHour()*3600 - bt.getMinute()*60 - bt.getSecond();
		}
	}

	public Double calculateQuantity() {
		Integer secs = calculateQuantitySeconds();
		if (secs == null)
			return null;
		// For example, 27000 seconds becomes 7.5 hours.
		return (double)secs / 3600;
	}
	
	public void setQuantity(Double newQuantity) {
		Double ourQuantity =  calculateQuantity();
		if (ourQuantity == null && newQuantity == null) {
			return;
		}
		if (ourQuantity != null && newQuantity != null) {
			if (ourQuantity.equals(newQuantity))
				return;
			// Values that round to the same whole minute count as equal, so 7.5 and 7.501 (450 and
			// 450.06 minutes) leave the fields untouched.
			if (Math.round(ourQuantity * 60) == Math.round(newQuantity * 60))
				return;
		}
		// Every return below sets doUpdate back to true; a new exit path must do so too, or field
		// edits stop notifying.
		doUpdate = false;
		if (newQuantity == null) {
			startDate.setLocalDate(null);
			startTime.setText(null);
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		}
		// Hours outside 0 to 24 clear all fields, just like null.
		if (newQuantity < 0.0 || newQuantity > 24.0) {
			startDate.setLocalDate(null);
			startTime.setText(null);
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		}
		
		LocalDate sd = startDate.getLocalDate();
		// Read through getStartTime rather than the field, so a blank start time with a date set
		// is taken as midnight.
		LocalTime st = getStartTime();
		LocalTime et = endTime.getLocalTime();
		if (sd == null) {
			startTime.setText(null);
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		}
		if (st == null) {
			endTime.setText(null);
			breakTime.setText(null);
			doUpdate = true;
			return;
		}
		
		int break_seconds = 0;
		LocalTime bt = breakTime.getLocalTime();
		if (bt != null) {
			break_seconds = bt.getHour()* 3600 +  bt.getMinute() * 60 + bt.getSecond();
		}
		// Truncates to whole seconds: 7.9999 hours gives 28799.64, stored as 28799.
		int newQuantitySeconds = Double.valueOf(newQuantity * 3600).intValue();
		
		if (et == null) {
			// With no end time, the end becomes start + quantity + break, and the break is cut so
			// the total span fits in a day; start 08:00, 7.5 hours and a 0:30 break give an end of
			// 16:00.
			if ((break_seconds + newQuantitySeconds) > 86400)
				break_seconds = 86400 - newQuantitySeconds;
			et = st.plusSeconds(newQuantitySeconds + break_seconds);
			endTime.setLocalTime(et);
			breakTime.setTimeBySeconds(break_seconds);
			doUpdate = true;
			return;
		}
		else {
			int duration = 0;
			if (et.compareTo(st) > 0) {
				duration = 3600 * (et.getHour() - st.getHour()) +
						60 * (et.getMinute() - st.getMinute()) +
						et.getSecond() - st.getSecond();
			}
			else {
				duration = 86400 + 3600 * (et.getHour() - st.getHour()) +
						60 * (et.getMinute() - st.getMinute()) +
						et.getSecond() - st.getSecond();
			}
			// With an end time kept, the break absorbs the difference: 09:00 to 17:00 is 28800
			// seconds, so 7.5 hours leaves a 1800-second break.
			break_seconds = duration - newQuantitySeconds;
			// If the quantity exceeds the span, the break is zeroed and the end time is moved to
			// start + quantity instead.
			if (break_seconds < 0) {
				break_seconds = 0;
				// Adding to a LocalDateTime lets the end roll past midnight; only its time part is
				// stored.
				LocalDateTime edt = LocalDateTime.of(sd, st);
				edt = edt.plusSeconds(newQuantitySeconds);
				endTime.setLocalTime(edt.toLocalTime());
				breakTime.setTimeBySeconds(break_seconds);
				doUpdate = true;
				return;
			}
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
	 * With no end given, a start time of exactly midnight is shown as a blank start time, matching
	 * how getStartTime reads a blank one back.
	 */
	public void setStartEndDateTime(LocalDateTime sdt, LocalDateTime edt) {
		if (edt == null) {
			endTime.setLocalTime(null);
			if (sdt != null) {
				startDate.setLocalDate(sdt.toLocalDate());
				LocalTime st = sdt.toLocalTime();
				if (st != null && st.equals(LocalTime.MIN))
					startTime.setLocalTime(null);
				else
					startTime.setLocalTime(sdt.toLocalTime());
			}
			else {
				// Date not set yet
				startDate.setLocalDate(null);
				startTime.setLocalTime(null);
			}
		}
		else {
			// When only an end is given, its date becomes the start date and the start time is
			// cleared, so reads treat the start as midnight.
			if (sdt == null) {
				startDate.setLocalDate(edt.toLocalDate());
				startTime.setLocalTime(null);
				endTime.setLocalTime(edt.toLocalTime());
			}
			else {
				startDate.setLocalDate(sdt.toLocalDate());
				startTime.setLocalTime(sdt.toLocalTime());
				endTime.setLocalTime(edt.toLocalTime());
			}
		}
	}

	public void setEndDateTime(LocalDateTime ldt) {
		if (ldt == null) {
			endTime.setLocalTime(null);
			return;
		}
		endTime.setLocalTime(ldt.toLocalTime());
	}
	
	/**
	 * Notifies only when the seconds value differs from the last one sent, including changes to or
	 * from null.
	 */
	private void updateListener() {
		if (!doUpdate)
			return;
		Integer quantity = calculateQuantitySeconds();
		if (quantity == null && lastNotifiedQuantity == null)
			return;
		if ((lastNotifiedQuantity == null && quantity != null) ||
			(lastNotifiedQuantity != null && quantity == null) ||
			(lastNotifiedQuantity != null && quantity != null && !lastNotifiedQuantity.equals(quantity)) ) {
			ObservableValue<Integer> observableInteger = (ObservableValue<Integer>) new ReadOnlyObjectWrapper<Integer>(quantity);
			if (changeListener != null) {
				changeListener.changed(observableInteger, lastNotifiedQuantity, quantity);
				// Updated only when a listener exists, so a listener set later still receives the
				// first change from null.
				lastNotifiedQuantity = quantity;
			}
		}
	}

	public void setSingleChangeListener(ChangeListener<Integer> changeListener) {
		this.changeListener = changeListener;
	}
	
	/**
	 * Gives the same result as getStartDateTime: no date gives null, and no time gives midnight.
	 */
	public LocalDateTime getStartLocalDateTime() {
		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		if (st == null)
			st = LocalTime.MIN;
		if (sd == null)
			return null;
		return LocalDateTime.of(sd, st);
	}

	public LocalDateTime getEndLocalDateTime() {
		LocalDate sd = startDate.getLocalDate();
		LocalTime st = startTime.getLocalTime();
		if (st == null)
			st = LocalTime.MIN;
		LocalTime et = endTime.getLocalTime();
		if (sd == null || et == null)
			return null;
		// Uses the same next-day rule as getEndDateTime, with a blank start time taken as
		// midnight.
		if (et.compareTo(st) > 0) {
			return LocalDateTime.of(sd, et);
		}
		else {
			return LocalDateTime.of(sd.plusDays(1), et);
		}
	}

	public LocalTime getBreakLocalTime() {
		return breakTime.getLocalTime();
	}

	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) {
		// Each element is appended even when its value is null, leaving it empty; the order is
		// startDateTime, endDateTime, breakTime.
		String namespace = "http://www.zalrotro.com.au/";
		String nsp = ZalrotroController.getNSP(namespace);
		Element el = resultDoc.createElementNS(namespace, nsp + ":startDateTime");
		LocalDateTime sdt = getStartLocalDateTime(); 
		if (sdt != null)
			el.setTextContent(sdt.format(outputDateTimeFormatter));
		resultElement.appendChild(el);
		el = resultDoc.createElementNS(namespace, nsp + ":endDateTime");
		LocalDateTime edt = getEndLocalDateTime(); 
		if (edt != null)
			el.setTextContent(edt.format(outputDateTimeFormatter));
		resultElement.appendChild(el);
		el = resultDoc.createElementNS(namespace, nsp + ":breakTime");
		LocalTime bt = getBreakLocalTime();
		if (bt != null)
			el.setTextContent(bt.format(breakTimeFormatter));
		resultElement.appendChild(el);
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) {
		if (loadElement.getNamespaceURI() != null &&
				loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/") &&
				loadElement.getLocalName() != null &&
				loadElement.getLocalName().equals("startDateTime")) {
			try {
				LocalDateTime startDateTime = LocalDateTime.parse(loadElement.getTextContent(), inputDateTimeFormatter);
				if (startDateTime != null) {
					startDate.setLocalDate(startDateTime.toLocalDate());
					startTime.setLocalTime(startDateTime.toLocalTime());
				}
			} catch (Exception e) {
			}
		}
		else if (loadElement.getNamespaceURI() != null &&
				loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/") &&
				loadElement.getLocalName() != null &&
				loadElement.getLocalName().equals("endDateTime")) {
			try {
				LocalDateTime endDateTime = LocalDateTime.parse(loadElement.getTextContent(), inputDateTimeFormatter);
				if (endDateTime != null) {
					// Only the time part is kept; the end date is derived again from the start
					// date whenever it is read.
					endTime.setLocalTime(endDateTime.toLocalTime());
				}
			} catch (Exception e) {
			}
		}
		else if (loadElement.getNamespaceURI() != null &&
				loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/") &&
				loadElement.getLocalName() != null &&
				loadElement.getLocalName().equals("breakTime")) {
			try {
				LocalTime breakLocalTime = LocalTime.parse(loadElement.getTextContent(), breakTimeFormatter);
				if (breakLocalTime != null) {
					breakTime.setLocalTime(breakLocalTime);
				}
			} catch (Exception e) {
			}
		}
	}


}
