/*
 * Builds a horizontal start/end date-time entry control by loading the
 * StartEndDateTimeHorizontal.fxml layout, found relative to the FAS3Desktop class, with this
 * object as the root and a given controller. The public setters and getters let callers work with
 * dates, times and quantity without holding the controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelNCHorizontal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

/**
 * Control that loads its own FXML layout and delegates every call to the controller. That
 * controller must be a ZalrotroStartEndDateTimeController, since each method casts to it.
 */
public class ZalrotroStartEndDateTimeHorizontal extends ZalrotroLabelNCHorizontal {

	/**
	 * Each instance gets its own new controller, so field state is never shared between controls.
	 */
	public ZalrotroStartEndDateTimeHorizontal() throws Exception {
		this(new ZalrotroStartEndDateTimeController());
	}
	
	protected ZalrotroStartEndDateTimeHorizontal(ZalrotroController controller) throws Exception {
		// Assigned before loading so the layout is bound to this same controller that the
		// delegating methods use.
		this.controller = controller;
		FXMLLoader fxmlLoader = new FXMLLoader(
                FAS3Desktop.class.getResource(
                        "fxml/StartEndDateTimeHorizontal.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        // Loading injects the controller's @FXML fields and then calls its initialize, which wires
        // the field listeners; the delegating methods depend on that having happened.
        fxmlLoader.load();
 	}

	public void setStartDateTime(LocalDateTime ldt) {
		((ZalrotroStartEndDateTimeController)controller).setStartDateTime(ldt);
	}
	public void setStartEndDateTime(LocalDateTime sdt, LocalDateTime edt) {
		((ZalrotroStartEndDateTimeController)controller).setStartEndDateTime(sdt, edt);
	}
	public void setEndDateTime(LocalDateTime ldt) {
		((ZalrotroStartEndDateTimeController)controller).setEndDateTime(ldt);
	}
	
	/**
	 * Hours, which the controller turns into an end or break time.
	 */
	public void setQuantity(Double newQuantity) {
		((ZalrotroStartEndDateTimeController)controller).setQuantity(newQuantity);
	}

	public LocalDate getStartDate() {
		return ((ZalrotroStartEndDateTimeController)controller).getStartDate();
	}
	public LocalTime getStartTime() {
		return ((ZalrotroStartEndDateTimeController)controller).getStartTime();
	}
	public LocalTime getEndTime() {
		return ((ZalrotroStartEndDateTimeController)controller).getEndTime();
	}
	public LocalDateTime getStartDateTime() {
		return ((ZalrotroStartEndDateTimeController)controller).getStartDateTime();
	}
	public LocalDateTime getEndDateTime() {
		return ((ZalrotroStartEndDateTimeController)controller).getEndDateTime();
	}
	/**
	 * The listener receives net worked seconds, not hours.
	 */
	public void setSingleChangeListener(ChangeListener<Integer> changeListener) {
		((ZalrotroStartEndDateTimeController)controller).setSingleChangeListener(changeListener);
	}
	
}
