/*
 * Builds the pay slip timesheet line view from its FXML file, by default with a timesheet line
 * controller. Each accessor casts the stored controller to that controller type and passes the
 * call through, giving callers the start and end dates and times, the selection check box state
 * and hours quantity setting.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class PaySlipTimeSheetLineEditVBox extends TransactionLineEditAbstractVBox {

	/**
	 * The no-argument form creates its own timesheet controller, so the casts below hold.
	 */
	public PaySlipTimeSheetLineEditVBox()
	throws Exception {
		this(new PaySlipTimeSheetLineEditController());
	}

	public PaySlipTimeSheetLineEditVBox(
		ZalrotroController controller
	)
	throws Exception {
		this.controller = controller;

		loadFxml(
			FAS3Desktop.class.getResource("fxml/PaySlipTimeSheetLineEdit.fxml"),
			this,
			controller
		);
	}

	/**
	 * Read the selected state of the check box
	 * 
	 * @return boolean - selected state
	 */
	@Override
	public boolean getSelectValue() {
		return ((PaySlipTimeSheetLineEditController)controller).getSelectValue();
	}

	/**
	 * Each getter reads from the controller's combined start and end date time control, not from
	 * separate fields.
	 */
	public LocalDate getStartDate() {
		return ((PaySlipTimeSheetLineEditController)controller).getStartDate();
	}

	public LocalTime getStartTime() {
		return ((PaySlipTimeSheetLineEditController)controller).getStartTime();
	}

	public LocalTime getEndTime() {
		return ((PaySlipTimeSheetLineEditController)controller).getEndTime();
	}

	public LocalDateTime getStartDateTime() {
		return ((PaySlipTimeSheetLineEditController)controller).getStartDateTime();
	}

	public LocalDateTime getEndDateTime() {
		return ((PaySlipTimeSheetLineEditController)controller).getEndDateTime();
	}

	public void setStartDateTime(LocalDateTime startDateTime) {
		((PaySlipTimeSheetLineEditController)controller).setStartDateTime(startDateTime);
	}

	public void setStartEndDateTime(LocalDateTime startDateTime, LocalDateTime endDateTime) {
		((PaySlipTimeSheetLineEditController)controller).setStartEndDateTime(startDateTime, endDateTime);
	}

	public void setEndDateTime(LocalDateTime endDateTime) {
		((PaySlipTimeSheetLineEditController)controller).setEndDateTime(endDateTime);
	}

	/**
	 * Throws when the FXML supplied no hours field, after the time control has already received
	 * the value.
	 */
	@Override
	public void setQuantity(Double value)
	throws Exception {
		((PaySlipTimeSheetLineEditController)controller).setQuantity(value);
	}
}
