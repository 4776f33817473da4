// Shared by theme/html/corp-list.html and WebViewActivity/html/corp-list.html.
// data/load carries the companies: a list (company screen) or {corps: [...]} (corp-list-request).
function showCorps(corps) {
  var box = $('corps');
  box.textContent = '';
  if (!corps || corps.length == 0) { box.textContent = 'No company.'; return; }
  for (var i = 0; i < corps.length; i++) {
    var c = corps[i];
    var p = el('p');
    var label = str(c.fullName || c.name || c.corpId);
    if (Number(c.unread) > 0) label += ' (' + c.unread + ' unread)';
    p.appendChild(button(label, 'umsapp://action/enter-corp?corpId=' + encodeURIComponent(str(c.corpId))));
    box.appendChild(p);
  }
}
window.UmsApp = {receive: function (name, data) {
  data = asObject(data);
  if (name == 'umsapp://data/load') {
    showCorps(Array.isArray(data) ? data : (data ? data.corps : null));
    return;
  }
  log(name, data);
}};
