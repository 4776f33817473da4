// Page helpers. The app's bridge object is window.wx (the same object as window.__android).
function go(uri) { wx.receive(uri); }
function $(id) { return document.getElementById(id); }
function val(id) { return encodeURIComponent($(id).value); }
function el(tag, text) {
  var e = document.createElement(tag);
  if (text !== undefined && text !== null) e.textContent = String(text);
  return e;
}
function button(text, uri) {
  var b = el('button', text);
  b.onclick = function () { go(uri); };
  return b;
}
function str(v) { return (v === undefined || v === null) ? '' : String(v); }
function asObject(d) {
  if (typeof d === 'string') { try { return JSON.parse(d); } catch (e) { return d; } }
  return d;
}
function log(name, data) {
  $('log').textContent += name + ' ' + (typeof data === 'string' ? data : JSON.stringify(data)) + '\n';
}
function date(ms) {
  var n = Number(ms);
  return (ms === undefined || ms === null || ms === '' || isNaN(n)) ? str(ms) : new Date(n).toLocaleString();
}
