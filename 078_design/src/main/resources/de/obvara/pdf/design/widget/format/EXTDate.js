/* Calculation of a date field: dateType "NOW" sets the current date, formatted by pattern
   (util.printd format, "dd.mm.yyyy" when none is given). */
function EXTDate(dateType, pattern) {
	if (dateType == "NOW") {
		event.value = util.printd(pattern == null ? "dd.mm.yyyy" : pattern, new Date());
	}
}
