/* Number format and keystroke with apostrophe grouping: separator 4 gives 1'234.56,
   separator 5 gives 1'234,56. negativeFlags: 0 minus, 1 red, 2 parentheses, 3 red parentheses. */
function EXTNumber_Decimal(separator) {
	return separator == 5 ? "," : ".";
}
function EXTNumber_Parse(text, separator) {
	var s = String(text).replace(/'/g, "");
	if (EXTNumber_Decimal(separator) == ",") {
		s = s.replace(/\./g, "").replace(",", ".");
	}
	s = s.replace(/[^0-9.\-]/g, "");
	return s == "" ? NaN : Number(s);
}
function EXTNumber_Text(value, decimals, separator) {
	var fixed = Math.abs(value).toFixed(decimals);
	var parts = fixed.split(".");
	var integer = parts[0].replace(/\B(?=(\d{3})+(?!\d))/g, "'");
	return parts.length > 1 ? integer + EXTNumber_Decimal(separator) + parts[1] : integer;
}
function EXTNumber_Format(decimals, separator, negativeFlags, dummy, currency, leading) {
	if (event.value === "" || event.value == null) {
		return;
	}
	var value = EXTNumber_Parse(event.value, separator);
	if (isNaN(value)) {
		event.value = "";
		return;
	}
	var text = EXTNumber_Text(value, decimals, separator);
	if (currency != null && currency != "") {
		text = leading ? currency + text : text + currency;
	}
	if (value < 0) {
		text = (negativeFlags == 2 || negativeFlags == 3) ? "(" + text + ")" : "-" + text;
		if (negativeFlags == 1 || negativeFlags == 3) {
			event.target.textColor = color.red;
		}
	} else if (negativeFlags == 1 || negativeFlags == 3) {
		event.target.textColor = color.black;
	}
	event.value = text;
}
function EXTNumber_Keystroke(decimals, separator, negativeFlags, dummy, currency, leading) {
	if (event.willCommit) {
		event.rc = event.value === "" || !isNaN(EXTNumber_Parse(event.value, separator));
		return;
	}
	var allowed = "0123456789'-" + EXTNumber_Decimal(separator);
	var change = String(event.change);
	for (var i = 0; i < change.length; i++) {
		if (allowed.indexOf(change.charAt(i)) < 0) {
			event.rc = false;
			return;
		}
	}
	event.rc = true;
}
