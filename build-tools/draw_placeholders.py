#!/usr/bin/env python3
"""Draws the placeholder PNGs of src/main/res/drawable: one solid shape each, in colours that tell the
images (and a control's states) apart. Only images that the code loads as a bitmap or an image are
PNGs; backgrounds are shape XML files beside them. The emoji images are one circle per code of
the tracked R class (drawable emoji_<hex code>), in hues that change from one to the next. Also
writes the alert sound res/raw/beep.wav (a short tone). Re-run to redraw:

    python3 build-tools/draw_placeholders.py [RES_DIR]
"""
import colorsys
import math
import os
import re
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'src/main/res')
OUT = os.path.join(RES, 'drawable')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/jalravel/umsapp/aphone/appid113/R.java')


def rgb(hexstr):
    h = hexstr.lstrip('#')
    return tuple(int(h[i:i + 2], 16) for i in (0, 2, 4)) + (255,)


def inside(shape, x, y, w, h):
    """Is pixel (x, y) inside the shape drawn on a w*h canvas (centre-sampled)."""
    px, py = x + 0.5, y + 0.5
    if shape == 'rect':
        return True
    if shape == 'circle':
        r = min(w, h) / 2.0
        return (px - w / 2.0) ** 2 + (py - h / 2.0) ** 2 <= r * r
    if shape == 'round':  # rounded square, corner radius a fifth of the side
        r = min(w, h) / 5.0
        cx = min(max(px, r), w - r)
        cy = min(max(py, r), h - r)
        return (px - cx) ** 2 + (py - cy) ** 2 <= r * r
    if shape == 'up':  # triangles pointing that way
        return abs(px - w / 2.0) <= (py / h) * w / 2.0
    if shape == 'down':
        return abs(px - w / 2.0) <= (1 - py / h) * w / 2.0
    if shape == 'right':
        return abs(py - h / 2.0) <= (1 - px / w) * h / 2.0
    if shape == 'left':
        return abs(py - h / 2.0) <= (px / w) * h / 2.0
    if shape.startswith('bar'):  # a bar from the bottom, level n of 7 (voice volume)
        level = int(shape[3:])
        return py >= h * (1 - level / 7.0) and w * 0.3 <= px <= w * 0.7
    raise ValueError(shape)


def png(path, w, h, shape, colour):
    c = rgb(colour)
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            row += bytes(c) if inside(shape, x, y, w, h) else b'\0\0\0\0'
        rows.append(bytes(row))
    raw = zlib.compress(b''.join(rows), 9)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n')
        f.write(chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)))
        f.write(chunk(b'IDAT', raw))
        f.write(chunk(b'IEND', b''))


BLUE, GREEN, RED, ORANGE, GREY = '#1E6FD9', '#2E9E44', '#D93025', '#F29900', '#9E9E9E'
FILE_COLOURS = {  # one colour per file type, the same for the big and the small icon
    'doc': '#2B579A', 'xls': '#217346', 'ppt': '#D24726', 'pdf': '#B30B00', 'zip': '#7B5E3B',
    'rar': '#6A1B9A', 'apk': '#78C257', 'mov': '#C2185B', 'mp3': '#00838F', 'file': '#757575',
    'jpg': '#F9A825', 'html': '#E65100',
}

# name -> (width, height, shape, colour)
IMAGES = {
    'app_icon': (48, 48, 'round', BLUE),
    'welcome': (320, 480, 'rect', BLUE),                  # splash picture (image loader placeholder)
    'img1': (320, 480, 'rect', '#3F51B5'),                # the three introduction pages
    'img2': (320, 480, 'rect', '#009688'),
    'img3': (320, 480, 'rect', '#FF7043'),
    # avatars
    'head_human': (48, 48, 'circle', GREY),
    'head_man': (48, 48, 'circle', '#4A90E2'),
    'head_woman': (48, 48, 'circle', '#E91E63'),
    'head_department': (48, 48, 'round', '#00897B'),
    'group_add_sel': (48, 48, 'circle', GREEN),           # "add member" cell of a group
    'group_delete_sel': (48, 48, 'circle', RED),          # "remove member" cell of a group
    'male': (16, 16, 'circle', '#4A90E2'),
    'female': (16, 16, 'circle', '#E91E63'),
    'ico_exportcontact_select': (32, 32, 'round', GREEN),  # save to phone contacts
    # bottom tabs: grey when not selected, blue when selected
    'menu_chat_unsel': (32, 32, 'circle', GREY), 'menu_chat_sel': (32, 32, 'circle', BLUE),
    'menu_contact_unsel': (32, 32, 'round', GREY), 'menu_contact_sel': (32, 32, 'round', BLUE),
    'tab_ico_remind': (32, 32, 'up', GREY), 'tab_ico_remind_select': (32, 32, 'up', BLUE),
    'menu_workbench_unsel': (32, 32, 'rect', GREY), 'menu_workbench_sel': (32, 32, 'rect', BLUE),
    'menu_my_unsel': (32, 32, 'down', GREY), 'menu_my_sel': (32, 32, 'down', BLUE),
    # chat input bar and chat
    'chat_buttom_add': (32, 32, 'circle', GREEN),          # more: pictures, files, reminders
    'chat_buttom_send': (32, 32, 'right', BLUE),           # send
    'chat_buttom_voice': (32, 32, 'round', ORANGE),        # switch to voice
    'ico_foot_talk': (32, 32, 'rect', '#607D8B'),          # switch back to the keyboard
    'icon_image': (48, 48, 'round', '#F9A825'),
    'icon_file': (48, 48, 'round', '#757575'),
    'icon_at_sel': (48, 48, 'round', '#8E24AA'),
    'img_default': (96, 96, 'rect', '#DDDDDD'),            # picture not loaded yet
    'spinner_nomall': (24, 24, 'circle', GREY),            # pull-to-refresh loading
    'ico_timeshort': (48, 48, 'up', ORANGE),               # recording too short
    'song_left_icon': (20, 20, 'right', '#444444'),        # voice message, received
    'song_right_icon': (20, 20, 'right', BLUE),             # voice message, sent
    'drop_ico_talk': (24, 24, 'circle', BLUE),             # menu item icon placeholder
    'friends_sends_pictures_no': (96, 96, 'rect', '#CCCCCC'),  # picture of the picker not loaded yet
    'gl_indicator_autocrop': (24, 24, 'circle', '#FFFFFF'),     # corner handle of the crop frame
    # switch (SlidButton): green track when on, grey when off, white knob
    'slid_bg_on': (50, 28, 'round', GREEN),
    'slid_bg_off': (50, 28, 'round', '#BDBDBD'),
    'slid_bg_btn': (28, 28, 'circle', '#FFFFFF'),
    # emoji keyboard: the page dots (current page dark) and the delete key
    'icon_jw_face_index_prs': (8, 8, 'circle', '#666666'),
    'icon_jw_face_index_nor': (8, 8, 'circle', '#CCCCCC'),
    'face_delete_select': (32, 32, 'left', '#757575'),
    # reminders filter arrow
    'ico_remind_up': (16, 16, 'up', '#FFFFFF'),
    'ico_remind_down': (16, 16, 'down', '#FFFFFF'),
    # video player
    'btn_player_play': (40, 40, 'right', GREEN),
    'btn_player_pause': (40, 40, 'rect', ORANGE),
}
for level in range(1, 8):  # recording volume, level 1 (low) to 7 (loud)
    IMAGES['sound%d' % level] = (48, 64, 'bar%d' % level, '#FFFFFF')
for kind, colour in FILE_COLOURS.items():
    IMAGES['ico_' + kind] = (48, 48, 'round', colour)
    if kind not in ('jpg', 'html'):
        IMAGES['ico_s_' + kind] = (32, 32, 'round', colour)


def emoji_codes():
    """the hex codes of the emoji images the tracked R class names (drawable emoji_<hex>)"""
    src = open(R_JAVA, encoding='utf-8').read()
    return sorted(set(re.findall(r'int emoji_([0-9a-f]+)\s*=', src)))


def emoji_colour(index):
    hue = (index * 0.618034) % 1.0  # neighbours on the keyboard get far-apart hues
    r, g, b = colorsys.hsv_to_rgb(hue, 0.55, 0.95)
    return '#%02X%02X%02X' % (int(r * 255), int(g * 255), int(b * 255))


def beep(path, hz=880, seconds=0.4, rate=8000):
    """a mono 16-bit WAV of a sine tone"""
    n = int(rate * seconds)
    data = b''.join(struct.pack('<h', int(12000 * math.sin(2 * math.pi * hz * i / rate))) for i in range(n))
    with open(path, 'wb') as f:
        f.write(b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE')
        f.write(b'fmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate * 2, 2, 16))
        f.write(b'data' + struct.pack('<I', len(data)) + data)


def main():
    for index, code in enumerate(emoji_codes()):
        IMAGES['emoji_' + code] = (32, 32, 'circle', emoji_colour(index))
    os.makedirs(OUT, exist_ok=True)
    for name, (w, h, shape, colour) in sorted(IMAGES.items()):
        png(os.path.join(OUT, name + '.png'), w, h, shape, colour)
    print('draw_placeholders: wrote %d PNGs to %s' % (len(IMAGES), OUT))
    os.makedirs(os.path.join(RES, 'raw'), exist_ok=True)
    beep(os.path.join(RES, 'raw', 'beep.wav'))
    print('draw_placeholders: wrote %s' % os.path.join(RES, 'raw', 'beep.wav'))


if __name__ == '__main__':
    main()
