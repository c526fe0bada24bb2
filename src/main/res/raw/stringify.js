// JSON stringify helper for service scripts: stringify(value[, space]) gives the JSON text of value, and "null"
// where JSON.stringify gives undefined (undefined, a function).
function stringify(value, space) {
    var text = JSON.stringify(value, null, space);
    return text === undefined ? "null" : text;
}
