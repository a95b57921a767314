/* Percent format and keystroke with apostrophe grouping: separator 4 gives 1'234.5%,
   separator 5 gives 1'234,5%. The field value is the fraction (0.5 shows as 50%). */
function EXTPercent_Decimal(separator) {
	return separator == 5 ? "," : ".";
}
function EXTPercent_Parse(text, separator) {
	var s = String(text).replace(/'/g, "").replace("%", "");
	if (EXTPercent_Decimal(separator) == ",") {
		s = s.replace(/\./g, "").replace(",", ".");
	}
	s = s.replace(/[^0-9.\-]/g, "");
	return s == "" ? NaN : Number(s);
}
function EXTPercent_Format(decimals, separator) {
	if (event.value === "" || event.value == null) {
		return;
	}
	var value = Number(event.value) * 100;
	if (isNaN(value)) {
		event.value = "";
		return;
	}
	var parts = Math.abs(value).toFixed(decimals).split(".");
	var text = parts[0].replace(/\B(?=(\d{3})+(?!\d))/g, "'");
	if (parts.length > 1) {
		text = text + EXTPercent_Decimal(separator) + parts[1];
	}
	event.value = (value < 0 ? "-" : "") + text + "%";
}
function EXTPercent_Keystroke(decimals, separator) {
	if (event.willCommit) {
		var value = EXTPercent_Parse(event.value, separator);
		event.rc = event.value === "" || !isNaN(value);
		if (event.rc && event.value !== "") {
			event.value = value / 100;
		}
		return;
	}
	var allowed = "0123456789'-%" + EXTPercent_Decimal(separator);
	var change = String(event.change);
	for (var i = 0; i < change.length; i++) {
		if (allowed.indexOf(change.charAt(i)) < 0) {
			event.rc = false;
			return;
		}
	}
	event.rc = true;
}
