/*
 * Shared script of the question pages answer.html, analysis.html, fail.html and redo.html.
 *
 * Native code calls onNativeCallback({msgType, data}). The page answers by loading
 * jsbridge://bridge.example/?msgType=TYPE&data=encodeURIComponent(JSON) in a hidden iframe.
 *
 * Conventions of the question body (PaperTestBean.questions):
 * - In content, a run of three or more underscores ("___") marks one blank of a fill question,
 *   or one category box of a classify question. Without a marker, a fill question gets one
 *   input per correct answer, and classify one box per correct answer entry.
 * - connect: the first half of choices (rounded up) is the left column, the rest the right one.
 *   A pair is "leftIndex,rightIndex", indices into choices.
 * - classify: choices are the items. jsonAnswer has one entry per category: the indices of its
 *   items joined by commas ("0,2"); "[0,2]" is read too.
 * - answer: blanks as fill, then the photo paths. operation: the drawing paths.
 */
(function () {
  'use strict';

  var PAGE = document.body.getAttribute('data-page'); // answer | analysis | fail | redo
  var EDIT = PAGE === 'answer' || PAGE === 'redo';
  var ONE = PAGE === 'fail' || PAGE === 'redo'; // one question at a time
  var PICS = PAGE !== 'redo'; // the redo screen hears no Picture or Operation: no photo controls
  var MARK = /_{3,}/g;
  var app = document.getElementById('app');
  var S;

  function reset() {
    // slots: top-level PaperTestBeans by position (null: not loaded yet). recs: leaf state by qid.
    // pend: the qid whose native reply is awaited, by kind. cur: position shown or last jumped to.
    S = { slots: [], count: 0, cur: 0, size: 10, pool: false, recs: {}, pend: {}, notes: {},
      removed: {}, tq: null, t0: 0 };
  }

  function parse(s) {
    try { return JSON.parse(s); } catch (e) { return null; }
  }

  function esc(s) {
    return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) {
      return { '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c];
    });
  }

  function el(tag, cls, html) {
    var e = document.createElement(tag);
    if (cls) e.className = cls;
    if (html != null) e.innerHTML = html;
    return e;
  }

  function btn(text, fn, cls) {
    var b = el('button', cls || 'btn');
    b.type = 'button';
    b.textContent = text;
    b.onclick = function (ev) {
      ev.stopPropagation();
      fn();
    };
    return b;
  }

  function body(bean) {
    return (bean && bean.questions) || {};
  }

  function kids(bean) {
    var c = body(bean).children;
    return c && c.length ? c : null;
  }

  function send(type, data) {
    var f = document.createElement('iframe');
    f.style.display = 'none';
    f.src = 'jsbridge://bridge.example/?msgType=' + encodeURIComponent(type) +
      '&data=' + encodeURIComponent(JSON.stringify(data || {}));
    document.documentElement.appendChild(f);
    setTimeout(function () {
      if (f.parentNode) f.parentNode.removeChild(f);
    }, 500);
  }

  // ---- answers -------------------------------------------------------------------------------

  function fileUrl(p) {
    p = String(p);
    return p.charAt(0) === '/' ? 'file://' + p : p;
  }

  // A picture entry is {img, imgUrl} (as an object or JSON text) or a plain image path or URL.
  function picOf(s) {
    var o = typeof s === 'object' ? s : (String(s).charAt(0) === '{' ? parse(s) : null);
    if (o && o.imgUrl) return { imgUrl: String(o.imgUrl), img: fileUrl(o.img || o.imgUrl) };
    if (/^(\/|file:|content:|https?:)\S*\.(jpe?g|png|gif|webp|bmp)$/i.test(s)) {
      return { imgUrl: s, img: fileUrl(s) };
    }
    return null;
  }

  function idxList(s) {
    s = String(s == null ? '' : s).replace(/[\[\]"\s]/g, '');
    return s ? s.split(',') : [];
  }

  function marks(b) {
    return (String(b.content || '').match(MARK) || []).length;
  }

  function prep(bean) {
    var b = body(bean);
    var t = b.template || '';
    var k = /^(connect|classify|operation|note)$/.test(t) ? t : 'fill';
    var r = { bean: bean, b: b, qid: String(bean.qid), kind: k, photo: t === 'answer',
      sec: (+b.costtime || 0) / 1000, blanks: [], pics: [], pairs: [], cats: [] };
    var texts = [];
    (b.jsonAnswer || []).forEach(function (a) {
      var p = (k === 'operation' || r.photo) && picOf(a);
      if (p) r.pics.push(p);
      else if (k !== 'operation') texts.push(a == null ? '' : String(a));
    });
    var n = marks(b) || Math.max((b.answer || []).length, texts.length, 1);
    var i;
    if (k === 'connect') {
      r.pairs = texts.filter(function (s) { return /^\d+,\d+$/.test(s); });
    } else if (k === 'classify') {
      for (i = 0; i < n; i++) r.cats.push(idxList(texts[i]));
    } else if (k !== 'operation') {
      for (i = 0; i < (k === 'note' ? 1 : n); i++) r.blanks.push(texts[i] || '');
    }
    r.sent = JSON.stringify(answersOf(r));
    S.recs[r.qid] = r;
    return r;
  }

  function answersOf(r) {
    var a = r.kind === 'connect' ? r.pairs.slice()
      : r.kind === 'classify' ? r.cats.map(function (c) { return c.join(','); })
      : r.kind === 'operation' || (r.photo && !r.blanks.join('')) ? [] : r.blanks.slice();
    return a.concat(r.pics.map(function (p) { return p.imgUrl; }));
  }

  function save(r) {
    clearTimeout(r.tm);
    r.tm = null;
    var a = answersOf(r);
    var j = JSON.stringify(a);
    r.b.jsonAnswer = a;
    if (!EDIT || j === r.sent) return;
    r.sent = j;
    send('SavaAnswer', { qid: r.qid, jsonAnswer: a, answerTime: String(spent(r)) });
  }

  function leaves(bean) {
    return (kids(bean) || [bean]).map(function (c) { return S.recs[String(c.qid)]; })
      .filter(Boolean);
  }

  // ---- time (answer page): seconds spent on the question last touched ------------------------

  function spent(r) {
    return Math.round(r.sec + (S.tq === r ? (Date.now() - S.t0) / 1000 : 0));
  }

  function touch(r) {
    if (PAGE !== 'answer' || S.tq === r) return;
    flushTime();
    S.tq = r;
    S.t0 = Date.now();
  }

  function flushTime() {
    var r = S.tq;
    if (!r) return;
    r.sec += (Date.now() - S.t0) / 1000;
    S.tq = null;
    send('SaveTime', { qid: r.qid, answerTime: String(Math.round(r.sec)) });
  }

  var kbTimer;
  var kbShown = false;

  function kb(v) {
    clearTimeout(kbTimer);
    kbTimer = setTimeout(function () {
      if (kbShown === v) return;
      kbShown = v;
      send('ToggleSoftKeyboard', { visible: v ? '1' : '0', type: '1' });
    }, v ? 0 : 150);
  }

  // ---- drawing a question --------------------------------------------------------------------

  function media(b, box) {
    var u = b.url;
    if (!u) return;
    var m;
    if (/\.(mp3|m4a|aac|wav|ogg|amr)(\?|$)/i.test(u)) {
      m = el('audio');
      m.controls = true;
    } else if (/\.(jpe?g|png|gif|webp|bmp)(\?|$)/i.test(u)) {
      m = el('img', 'wide');
    } else {
      return;
    }
    m.src = u;
    box.appendChild(m);
  }

  function fmtAns(s) {
    var o = String(s).charAt(0) === '{' ? parse(s) : null;
    return o && o.val ? o.val.join(' / ') : String(s);
  }

  function line(box, label, html, cls) {
    box.appendChild(el('div', 'line ' + (cls || ''), '<b>' + label + '</b>' + html));
  }

  function catLabel(parts, k) {
    if (k >= parts.length - 1) return String(k + 1);
    var s = el('div', null, parts[k]).textContent.replace(/[\s:：]+$/, '');
    return s.split(/[。.;；,，!?！？\n]/).pop().trim() || String(k + 1);
  }

  function drawLeaf(r) {
    var box = r.el;
    var view = r.view;
    var b = r.b;
    var k = r.kind;
    var ch = b.choices || [];
    box.innerHTML = '';
    var parts = String(b.content || '').split(MARK);
    var html = (r.label ? '<span class="n">' + r.label + '</span> ' : '') + parts[0];
    for (var i = 1; i < parts.length; i++) {
      html += (k === 'classify' ? '<span class="cat" data-k="' + (i - 1) + '"></span>'
        : k !== 'fill' ? '____'
        : view ? '<u class="blank">' + (esc(r.blanks[i - 1]) || '&nbsp;&nbsp;&nbsp;') + '</u>'
        : '<input class="blank" data-i="' + (i - 1) + '">') + parts[i];
    }
    var c = el('div', 'content', html);
    box.appendChild(c);
    media(b, box);
    if (k === 'fill' && ch.length) {
      var ol = el('ol', 'choices');
      ch.forEach(function (t) { ol.appendChild(el('li', null, t)); });
      box.appendChild(ol);
    }
    if (k === 'fill' || k === 'note') drawBlanks(r, box, c, parts.length === 1 || k === 'note');
    if (k === 'connect') drawConnect(r, box, ch);
    if (k === 'classify') drawClassify(r, box, c, ch, parts);
    if (r.photo || k === 'operation') drawPics(r, box);
    if (view) drawResult(r, box, ch, parts);
  }

  function wire(r, inp, i) {
    inp.value = r.blanks[i] || '';
    inp.oninput = function () {
      r.blanks[i] = inp.value;
      touch(r);
      clearTimeout(r.tm);
      r.tm = setTimeout(function () { save(r); }, 400);
    };
    inp.onchange = function () {
      r.blanks[i] = inp.value;
      save(r);
    };
    inp.onfocus = function () {
      touch(r);
      kb(true);
    };
    inp.onblur = function () {
      kb(false);
    };
  }

  function drawBlanks(r, box, c, listed) {
    if (r.view) {
      if (listed && r.blanks.join('')) {
        line(box, '你的答案：', r.blanks.map(esc).join('；'));
      }
      return;
    }
    if (!listed) {
      [].forEach.call(c.querySelectorAll('input.blank'), function (inp) {
        wire(r, inp, +inp.getAttribute('data-i'));
      });
      return;
    }
    r.blanks.forEach(function (v, i) {
      var row = el('div', 'row');
      if (r.blanks.length > 1) row.appendChild(el('span', 'n', '(' + (i + 1) + ')'));
      var inp = el(r.kind === 'note' || r.photo ? 'textarea' : 'input', 'blank');
      wire(r, inp, i);
      row.appendChild(inp);
      box.appendChild(row);
    });
  }

  function pairText(ch, p) {
    var a = p.split(',');
    return (ch[a[0]] || a[0]) + ' — ' + (ch[a[1]] || a[1]);
  }

  function drawConnect(r, box, ch) {
    var h = Math.ceil(ch.length / 2);
    var right = (r.b.answer || []).map(String);
    if (!r.view) {
      var cols = el('div', 'cols');
      var L = el('div', 'col');
      var R = el('div', 'col');
      ch.forEach(function (t, i) {
        var it = el('div', 'item' + (r.sel === i ? ' on' : ''), t);
        it.onclick = function () {
          if (r.sel == null || (r.sel < h) === (i < h)) {
            r.sel = r.sel === i ? null : i;
          } else {
            var p = Math.min(r.sel, i) + ',' + Math.max(r.sel, i);
            r.sel = null;
            if (r.pairs.indexOf(p) < 0) r.pairs.push(p);
            save(r);
          }
          drawLeaf(r);
        };
        (i < h ? L : R).appendChild(it);
      });
      cols.appendChild(L);
      cols.appendChild(R);
      box.appendChild(cols);
    }
    var list = el('div', 'pairs');
    r.pairs.forEach(function (p, i) {
      var row = el('div', 'pair' + (r.view ? (right.indexOf(p) < 0 ? ' bad' : ' ok') : ''),
        pairText(ch, p));
      if (!r.view) {
        row.appendChild(btn('×', function () {
          r.pairs.splice(i, 1);
          save(r);
          drawLeaf(r);
        }, 'x'));
      }
      list.appendChild(row);
    });
    box.appendChild(list);
    if (!r.view && !S.pool) {
      box.appendChild(btn('查看连线', function () { send('Connect', { qid: r.qid }); }));
    }
  }

  function drawClassify(r, box, c, ch, parts) {
    var placed = {};
    r.cats.forEach(function (a) { a.forEach(function (x) { placed[x] = 1; }); });
    if (!r.view) {
      var pool = el('div', 'chips');
      ch.forEach(function (t, i) {
        if (placed[i]) return;
        var it = el('span', 'chip' + (r.sel === i ? ' on' : ''), t);
        it.onclick = function () {
          r.sel = r.sel === i ? null : i;
          drawLeaf(r);
        };
        pool.appendChild(it);
      });
      box.appendChild(pool);
    }
    var listed = el('div', 'cats');
    r.cats.forEach(function (a, k) {
      var label = catLabel(parts, k);
      var cat = c.querySelector('.cat[data-k="' + k + '"]');
      if (!cat) {
        cat = el('div', 'cat', '<b>' + esc(label) + '</b>');
        listed.appendChild(cat);
      }
      a.forEach(function (x, j) {
        var chip = el('span', 'chip', ch[x] == null ? esc(x) : ch[x]);
        if (!r.view) {
          chip.appendChild(btn('×', function () {
            a.splice(j, 1);
            save(r);
            drawLeaf(r);
          }, 'x'));
        }
        cat.appendChild(chip);
      });
      if (r.view) return;
      cat.onclick = function () {
        if (r.sel != null) {
          a.push(String(r.sel));
          r.sel = null;
          save(r);
          drawLeaf(r);
        } else if (!S.pool) {
          send('Classfy', { qid: r.qid, content: encodeURIComponent(label), picture_select: String(k) });
        }
      };
    });
    box.appendChild(listed);
  }

  function drawPics(r, box) {
    var w = el('div', 'pics');
    var op = r.kind === 'operation';
    r.pics.forEach(function (p, i) {
      var f = el('span', 'pic');
      var im = el('img');
      im.src = p.img;
      if (PICS) im.onclick = function () {
        S.pend.view = r.qid;
        if (op) send('Operation', { type: 'view', qid: r.qid, picture_select: '0', jsonAnswer: [p.imgUrl] });
        else send('Picture', { type: 'view', qid: r.qid, picture_select: String(i), jsonAnswer: r.pics.map(function (q) { return q.imgUrl; }) });
      };
      f.appendChild(im);
      if (PICS && !r.view && !S.pool) {
        if (op) f.appendChild(btn('修改', function () { draw(r, i); }, 'x'));
        f.appendChild(btn('×', function () {
          if (op) {
            r.pics.splice(i, 1);
            save(r);
            drawLeaf(r);
            return;
          }
          S.pend.view = r.qid;
          send('Picture', { type: 'delete', qid: r.qid, picture_select: String(i), jsonAnswer: [p.imgUrl] });
        }, 'x'));
      }
      w.appendChild(f);
    });
    if (PICS && !r.view && !S.pool) {
      w.appendChild(op ? btn('画图', function () { draw(r, r.pics.length); })
        : btn('拍照', function () {
          S.pend.pic = r.qid;
          send('Picture', { type: 'picture', qid: r.qid });
        }));
    }
    box.appendChild(w);
  }

  function draw(r, i) {
    S.pend.draw = r.qid;
    send('Operation', { type: 'picture', qid: r.qid, picture_select: String(i),
      jsonAnswer: r.pics[i] ? [r.pics[i].imgUrl] : [] });
  }

  function drawResult(r, box, ch, parts) {
    var b = r.b;
    var pad = b.pad || {};
    var ans = b.answer || [];
    var txt;
    if (r.kind === 'connect') {
      txt = ans.map(function (p) { return pairText(ch, String(p)); }).join('；');
    } else if (r.kind === 'classify') {
      txt = ans.map(function (a, k) {
        return esc(catLabel(parts, k)) + '：' + idxList(a).map(function (x) { return ch[x] == null ? esc(x) : ch[x]; }).join('、');
      }).join('；');
    } else {
      txt = ans.map(function (a) {
        var p = picOf(a);
        return p ? '<img class="wide" src="' + esc(p.img) + '">' : fmtAns(a);
      }).join('；');
    }
    if (txt) line(box, '正确答案：', txt);
    if (pad.status != null && !r.photo && r.kind !== 'operation') {
      line(box, '结果：', pad.status == 0 ? '正确' : '错误', pad.status == 0 ? 'ok' : 'bad');
    }
    if (pad.objectiveScore != null && pad.objectiveScore !== '') line(box, '得分：', esc(pad.objectiveScore));
    if (pad.analysis) line(box, '解析：', String(pad.analysis));
  }

  function drawTop(bean, i) {
    var b = body(bean);
    var ch = kids(bean);
    var view = PAGE === 'analysis' || PAGE === 'fail' || !!bean._checked;
    var q = el('div', 'q');
    q.id = 'q' + i;
    q.setAttribute('data-qid', bean.qid);
    if (!S.pool) q.appendChild(el('div', 'no', ONE ? (i + 1) + ' / ' + S.count : (i + 1) + '.'));
    (ch || [bean]).forEach(function (c, j) {
      var r = S.recs[String(c.qid)] || prep(c);
      r.view = view;
      r.label = ch ? '(' + (j + 1) + ')' : '';
      r.el = el('div', ch ? 'sub' : 'leaf');
      if (ch && j === 0) {
        q.appendChild(el('div', 'content', String(b.content || '')));
        media(b, q);
      }
      drawLeaf(r);
      r.el.onclick = function () { touch(r); };
      q.appendChild(r.el);
    });
    if (PAGE === 'redo' && bean._checked) {
      var ok = leaves(bean).every(function (r) {
        var s = (r.b.pad || {}).status;
        return r.photo || r.kind === 'operation' || s == null || s == 0;
      });
      q.appendChild(el('div', 'verdict ' + (ok ? 'ok' : 'bad'), ok ? '回答正确' : '回答错误'));
    }
    if (ONE) drawNote(bean, q);
    var bar = el('div', 'bar');
    if (PAGE === 'analysis' && !S.pool) {
      bar.appendChild(btn('报错', function () { send('QuestionQid', { qid: bean.qid }); }));
    }
    if (ONE) {
      bar.appendChild(btn('笔记', function () {
        var n = S.notes[bean.qid] || {};
        S.pend.note = bean.qid;
        send('MistakeNote', { qid: bean.qid, wqid: bean.id, content: n.content || '',
          jsonAnswer: (n.pics || []).map(function (p) { return p.imgUrl; }) });
      }));
    }
    if (PAGE === 'redo') {
      if (!bean._checked) {
        bar.appendChild(btn('提交', function () {
          leaves(bean).forEach(save);
          S.pend.submit = bean.qid;
          send('MisRedoSubmit', { qid: bean.qid });
        }));
      }
      bar.appendChild(btn('删除', function () {
        S.removed[bean.qid] = true;
        send('MistakeDelete', { qid: bean.qid });
        if (!go(S.cur + 1, 1) && !go(S.cur - 1, -1)) render();
      }));
    }
    if (PAGE === 'fail' && !S.pool) {
      bar.appendChild(btn('删除', function () { send('QuestionQid', { qid: bean.qid }); }));
    }
    if (bar.firstChild) q.appendChild(bar);
    return q;
  }

  function drawNote(bean, q) {
    var n = S.notes[bean.qid];
    if (!n || !(n.content || n.pics.length)) return;
    var d = el('div', 'note');
    line(d, '笔记：', esc(n.content));
    var w = el('div', 'pics');
    n.pics.forEach(function (p, i) {
      var im = el('img');
      im.src = p.img;
      if (PICS) im.onclick = function () {
        send('Picture', { type: 'view', qid: bean.qid, picture_select: String(i),
          jsonAnswer: n.pics.map(function (x) { return x.imgUrl; }) });
      };
      w.appendChild(im);
    });
    d.appendChild(w);
    q.appendChild(d);
  }

  // ---- pages ---------------------------------------------------------------------------------

  function shown(i) {
    var b = S.slots[i];
    return !(b && S.removed[b.qid]);
  }

  function go(i, dir) {
    while (i >= 0 && i < S.count && !shown(i)) i += dir;
    if (i < 0 || i >= S.count) return false;
    S.cur = i;
    render();
    return true;
  }

  function more(i) {
    if (PAGE === 'fail') {
      send('QuestionMore', {});
      return;
    }
    var end = i;
    while (end + 1 < S.count && end - i + 1 < S.size && !S.slots[end + 1]) end++;
    send('QuestionMore', { start: i, end: end });
  }

  function render() {
    app.innerHTML = '';
    var left = S.slots.some(function (b, i) { return !b || shown(i); }) || S.slots.length < S.count;
    if (!S.count || !left) {
      app.appendChild(el('p', 'empty', '没有题目'));
      return;
    }
    if (!ONE) {
      S.slots.forEach(function (bean, i) { app.appendChild(drawTop(bean, i)); });
      if (PAGE === 'answer' && !S.pool && S.count > 1) {
        var bar = el('div', 'bar');
        bar.appendChild(btn('答题卡', function () { send('ShowAnswerCard', {}); }));
        app.appendChild(bar);
      }
      return;
    }
    var bean = S.slots[S.cur];
    if (bean) {
      app.appendChild(drawTop(bean, S.cur));
    } else {
      app.appendChild(el('p', 'empty', '加载中…'));
      more(S.cur);
    }
    if (PAGE === 'fail' && bean && S.cur === S.slots.length - 1 && S.slots.length < S.count) more(S.cur);
    if (S.count > 1) {
      var nav = el('div', 'nav');
      nav.appendChild(btn('上一题', function () { go(S.cur - 1, -1); }));
      nav.appendChild(btn('下一题', function () { go(S.cur + 1, 1); }));
      app.appendChild(nav);
    }
  }

  function jump(i, c) {
    i = parseInt(i, 10) || 0;
    if (ONE) {
      if (!go(i, 1)) go(i, -1);
      return;
    }
    S.cur = i;
    var t = document.getElementById('q' + i);
    c = parseInt(c, 10);
    if (t && c >= 0) t = t.querySelectorAll('.sub')[c] || t;
    if (t) t.scrollIntoView();
    S.jumped = true;
  }

  // The top-level qid in view: the one shown, the one jumped to if the user has not touched the
  // page since, or else the last whose top is scrolled past.
  function current() {
    if (ONE || S.jumped) return S.slots[S.cur] && S.slots[S.cur].qid;
    var qs = app.querySelectorAll('.q');
    var best = qs[0];
    for (var i = 0; i < qs.length; i++) {
      if (qs[i].getBoundingClientRect().top <= 60) best = qs[i];
    }
    return best && best.getAttribute('data-qid');
  }

  function questions(d) {
    var q = d.question;
    if (typeof q === 'string') q = parse(q);
    return Array.isArray(q) ? q : q ? [q] : [];
  }

  function redraw(r) {
    if (r && r.el) drawLeaf(r);
  }

  function findPic(url) {
    for (var k in S.recs) {
      var ps = S.recs[k].pics;
      for (var i = 0; i < ps.length; i++) if (ps[i].imgUrl === url) return [S.recs[k], i];
    }
    return null;
  }

  var H = {
    QuestionMore: function (d) {
      var qs = questions(d);
      if (d.type !== 'more') {
        reset();
        S.slots = qs.slice();
        S.size = qs.length || 10;
        S.count = Math.max(parseInt(d.count, 10) || 0, qs.length);
        S.pool = PAGE === 'fail' ? d.count == null
          : qs.length === 1 && body(qs[0]).isChild != null;
        for (var i = qs.length; PAGE === 'redo' && i < S.count; i++) S.slots.push(null);
        render();
        if (d.index != null) jump(d.index, d.child_index);
        return;
      }
      var waiting = ONE && !S.slots[S.cur];
      var at = d.start != null ? parseInt(d.start, 10) : S.slots.length;
      if (PAGE === 'fail') at = S.slots.length;
      qs.forEach(function (b, j) { S.slots[at + j] = b; });
      S.count = Math.max(S.count, S.slots.length);
      if (waiting && S.slots[S.cur]) render();
    },
    AnswerCardJump: function (d) {
      jump(d.index, d.child_index);
    },
    Picture: function (d) {
      var r = S.recs[d.qid] || S.recs[S.pend.pic];
      if (!r) return;
      (d.picture || []).forEach(function (p) { r.pics.push(picOf(p) || { imgUrl: '', img: '' }); });
      save(r);
      redraw(r);
    },
    PictureDelete: function (d) {
      (d.picture || []).forEach(function (p) {
        var f = findPic(p.imgUrl);
        var r = f ? f[0] : S.recs[S.pend.view];
        var i = f ? f[1] : parseInt(p.imgId, 10);
        if (!r || !(i >= 0 && i < r.pics.length)) return;
        r.pics.splice(i, 1);
        save(r);
        redraw(r);
      });
    },
    Operation: function (d) {
      var r = S.recs[S.pend.draw];
      if (!r) return;
      (d.picture || []).forEach(function (p) {
        var i = parseInt(p.imgId, 10);
        var pic = { imgUrl: String(p.imgUrl), img: fileUrl(p.img || p.imgUrl) };
        if (i >= 0 && i < r.pics.length) r.pics[i] = pic;
        else r.pics.push(pic);
      });
      save(r);
      redraw(r);
    },
    ConnectDelete: function (d) {
      var r = S.recs[d.qid];
      if (!r) return;
      r.pairs = (d.jsonAnswer || []).map(String);
      save(r);
      redraw(r);
    },
    ClassfyDelete: function (d) {
      var r = S.recs[d.qid];
      var k = parseInt(d.picture_select, 10);
      if (!r || !(k >= 0)) return;
      while (r.cats.length <= k) r.cats.push([]);
      r.cats[k] = (d.jsonAnswer || []).map(String);
      save(r);
      redraw(r);
    },
    QuestionQidH5: function () {
      var qid = current();
      if (qid != null) send('QuestionQid', { qid: qid });
    },
    MistakeNote: function (d) {
      var qid = S.pend.note;
      if (qid == null) return;
      S.notes[qid] = { content: d.content || '',
        pics: (d.picture || []).map(picOf).filter(Boolean) };
      render();
    },
    MistakeDelete: function (d) {
      for (var i = 0; i < S.slots.length; i++) {
        if (S.slots[i] && String(S.slots[i].qid) === String(d.qid)) {
          S.slots.splice(i, 1);
          S.count--;
          if (S.cur > i || S.cur >= S.count) S.cur = Math.max(0, S.cur - 1);
          render();
          return;
        }
      }
    },
    MisRedoSubmit: function (d) {
      var bean = null;
      S.slots.forEach(function (b) { if (b && b.qid === S.pend.submit) bean = b; });
      if (!bean) return;
      var list = (d.submit && d.submit.data) || [];
      (kids(bean) || [bean]).forEach(function (c, i) {
        if (list[i]) body(c).pad = list[i];
      });
      bean._checked = true;
      render();
    },
    HideSoftKeyboard: function () {
      var a = document.activeElement;
      if (a && a.blur) a.blur();
    }
  };

  window.onNativeCallback = function (obj) {
    if (typeof obj === 'string') obj = parse(obj);
    if (!obj || !H[obj.msgType]) return;
    var d = obj.data;
    if (typeof d === 'string') d = parse(d);
    H[obj.msgType](d || {});
  };

  ['touchstart', 'wheel', 'keydown'].forEach(function (t) {
    document.addEventListener(t, function () { S.jumped = false; }, { passive: true });
  });

  document.addEventListener('visibilitychange', function () {
    if (document.hidden) flushTime();
  });

  reset();
})();
