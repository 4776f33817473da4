// Shared by room-detail.html and room-group-detail.html (GROUP tells them apart).
var room = null;
// data/load: the room {roomId, name, creator, is_top, no_disturb, members: [...], isCreator}.
function showRoom(r) {
  room = r;
  var roomId = encodeURIComponent(str(r.roomId));
  $('name').textContent = str(r.name) || 'Chat';
  var ops = $('ops');
  ops.textContent = '';
  if (GROUP) ops.appendChild(button('Change name', 'umsapp://view/change-room-name?roomId=' + roomId));
  ops.appendChild(button(r.is_top == '1' ? 'Unpin' : 'Pin to top', 'umsapp://action/room-top?roomId=' + roomId));
  ops.appendChild(button(r.no_disturb == '1' ? 'Allow notifications' : 'Mute', 'umsapp://action/room-no-disturb?roomId=' + roomId));
  ops.appendChild(button('Add members', 'umsapp://action/room-add-member?roomId=' + roomId));
  var box = $('members');
  box.textContent = '';
  var members = r.members || [];
  for (var i = 0; i < members.length; i++) {
    var m = members[i];
    var li = el('li', str(m.name) + (m.memberId == r.creator ? ' (creator)' : ''));
    if (GROUP && r.isCreator && m.memberId != r.creator) {
      li.appendChild(el('span', ' '));
      li.appendChild(button('Remove', 'umsapp://action/room-remove-member?roomId=' + roomId +
          '&memberId=' + encodeURIComponent(str(m.memberId))));
    }
    box.appendChild(li);
  }
  $('leave').textContent = '';
  if (GROUP) $('leave').appendChild(button(r.isCreator ? 'Dissolve group' : 'Leave group',
      'umsapp://action/room-logout?roomId=' + roomId));
}
window.UmsApp = {receive: function (name, data) {
  data = asObject(data);
  if (name == 'umsapp://data/load' && data && typeof data === 'object') { showRoom(data); return; }
  log(name, data);
}};
