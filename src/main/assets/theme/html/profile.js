// Shared by me.html and user-center.html: shows the profile (api_0016 fields).
// The profile: {name, avatar, post, mobile, email, hasCorpMessage, ...}.
function showProfile(p) {
  if (p.avatar) { $('avatar').src = p.avatar; $('avatar').style.display = ''; }
  if (p.name !== undefined) $('name').textContent = str(p.name);
  var t = $('fields');
  if (p.post !== undefined || p.mobile !== undefined || p.email !== undefined) {
    t.textContent = '';
    var rows = [['Position', p.post], ['Mobile', p.mobile], ['Email', p.email]];
    for (var i = 0; i < rows.length; i++) {
      if (!rows[i][1]) continue;
      var tr = el('tr');
      tr.appendChild(el('td', rows[i][0]));
      tr.appendChild(el('td', rows[i][1]));
      t.appendChild(tr);
    }
  }
  if ($('corpBadge')) $('corpBadge').textContent = p.hasCorpMessage == '1' ? ' (new messages)' : '';
}
