// Stand-in for the reader's content server (the real one can't be had here): a small
// JSON server on Node's built-in http, answering from stubs/data.json held in memory.
// Start: node stubs/server.js [port]  (0 or none = a free port); prints "listening <port>".
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const startedAt = Date.now();
// barrages keep "minutes ago" relative to server start; turn them into fixed times once
for (const b of data.barrages) b.time = startedAt - b.minutesAgo * 60000;
const png = Buffer.from(data.placeholderPng, 'base64');

function send(res, status, body, type) {
  const text = type ? body : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': `${type || 'application/json'}; charset=utf-8`, 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

const base = (req) => 'http://' + (req.headers.host || '127.0.0.1');
const bookJson = (req, b) => ({
  bookId: b.bookId, bookStore: b.bookStore, bookName: b.bookName, author: b.author,
  intro: b.intro, coverUrl: `${base(req)}/image/cover/${b.bookId}.png`,
});
const maskPhone = (p) => p.length >= 11 ? p.slice(0, 3) + '****' + p.slice(7) : p;
function timeDesc(t) {
  const min = Math.floor((Date.now() - t) / 60000);
  if (min < 1) return '刚刚';
  if (min < 60) return `${min}分钟前`;
  if (min < 1440) return `${Math.floor(min / 60)}小时前`;
  return `${Math.floor(min / 1440)}天前`;
}
const intParam = (q, name) => parseInt(q.get(name), 10);

// in-memory state: event counters per "event:bookId" (route /sync) and paid "userId:bookId" pairs
const events = {};
const paid = new Set();
const findBook = (id) => data.books.find(b => b.bookId === id);
const findChapter = (b, id) => b && b.chapters.find(c => c.chapterId === id);
const noBook = (res) => send(res, 404, { error: 'no such book' });
const chapterUrl = (req, b, c) => `${base(req)}/book/chapter?bookId=${b.bookId}&chapterId=${c.chapterId}`;
const adJson = (req, a) => ({
  id: a.id, title: a.title, link: a.link, clickType: a.clickType, largeImage: !!a.largeImage,
  imageUrl: `${base(req)}/image/ad/${a.id}.png`,
});
const textAnswer = (c) => ({ state: 0, type: 0, text: c.text });

// book bar: topics, their comments and replies (posting adds to data in memory); cloud disk:
// signed-in userIds and each user's saved files, rapid upload only of content cloudFiles holds
const cloudUsers = new Set();
const cloudSaved = {};
const findTopic = (id) => data.topics.find(t => t.topicId === id);
const syncTarget = (q) => q.has('topicId') ? (findTopic(intParam(q, 'topicId')) ? 't' + intParam(q, 'topicId') : null)
  : q.has('localBookId') ? (data.localBooks.some(b => b.bookId === intParam(q, 'localBookId')) ? 'l' + intParam(q, 'localBookId') : null)
  : (findBook(intParam(q, 'bookId')) ? String(intParam(q, 'bookId')) : null);
const noTopic = (res) => send(res, 404, { error: 'no such topic' });
const commentCount = (t) => data.topicComments.filter(c => c.topicId === t.topicId).length;
const userParam = (q) => intParam(q, 'userId') || 0;
const userName = (id) => (data.users.find(u => u.userId === id) || { nickName: `书友${id}` }).nickName;
const nextId = (list, first) => list.reduce((m, x) => Math.max(m, x.id), first - 1) + 1;
const repliesOf = (commentId) => data.commentReplies.filter(r => r.commentId === commentId).sort((a, b) => a.id - b.id);
const replyJson = (r) => ({ id: r.id, commentId: r.commentId, userName: userName(r.userId), content: r.content });
const commentJson = (c) => {
  const replies = repliesOf(c.id);
  return { id: c.id, userName: userName(c.userId), content: c.content,
    replyCount: replies.length, replies: replies.slice(0, 2).map(replyJson) };
};
const noContent = (res) => send(res, 200, { state: 1, error: 'content required' });
// local books users shared from their own device: each hangs under a topic in a forum
const findLocal = (id) => data.localBooks.find(b => b.bookId === id);
const noLocal = (res) => send(res, 404, { error: 'no such local book' });
const sameSums = (a, b) => a.contentMd5 === b.contentMd5 && a.sliceMd5 === b.sliceMd5 && a.crc32 === b.crc32;

const routes = {
  '/categories': (req, res) => send(res, 200, data.categories.map(c => ({ id: c.id, name: c.name }))),

  '/category/books': (req, res, q) => {
    const id = intParam(q, 'id');
    if (!data.categories.some(c => c.id === id)) return send(res, 404, { error: 'no such category' });
    send(res, 200, data.books.filter(b => b.categoryId === id).map(b => bookJson(req, b)));
  },

  '/store/styles': (req, res, q) => {
    const styles = data.storeStyles[String(intParam(q, 'id'))];
    if (!styles) return send(res, 404, { error: 'no such style' });
    send(res, 200, styles.map(s => ({
      title: s.title, desc: s.desc, styleType: s.styleType,
      items: s.bookIds.map(id => data.books.find(b => b.bookId === id)).filter(Boolean).map(b => bookJson(req, b)),
    })));
  },

  '/barrages': (req, res) => send(res, 200, data.barrages.map(b => ({
    amount: b.amount, phone: maskPhone(b.phone), timeDesc: timeDesc(b.time),
    headimg: `${base(req)}/image/head/${b.head}.png`,
  }))),

  '/login': (req, res, q) => {
    const name = (q.get('name') || '').trim();
    if (!name) return send(res, 400, { error: 'name required' });
    let user = data.users.find(u => u.nickName === name);
    if (!user) {
      user = { userId: data.users.reduce((m, u) => Math.max(m, u.userId), 10000) + 1, nickName: name };
      data.users.push(user);
    }
    send(res, 200, { userId: user.userId, nickName: user.nickName, portrait: `${base(req)}/image/head/u${user.userId}.png` });
  },

  '/book/detail': (req, res, q) => {
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    send(res, 200, Object.assign(bookJson(req, b), {
      fileType: b.fileType, status: b.status, wordCount: b.wordCount, fileSize: b.fileSize,
      chapterCount: b.chapters.length, readingCount: b.readingCount + (events[`shelf:${b.bookId}`] || 0),
      score: b.score, source: b.source, keyTags: b.keyTags, price: b.price || '', orderParam: b.orderParam || '',
      orderInfo: '', updateTime: b.updateTime, extraInfo: { readerCount: b.readerCount, monthPackageIds: null },
      recommendStyles: (b.recommend || []).map(r => ({
        title: r.title, styleType: r.styleType,
        items: r.bookIds.map(findBook).filter(Boolean).map(x => bookJson(req, x)),
      })),
    }));
  },

  '/book/contents': (req, res, q) => {
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    const preview = b.fileType !== 'epub' || b.preview === true;
    send(res, 200, { chapterCount: b.chapters.length, contents: b.chapters.map(c => ({
      chapterId: c.chapterId, chapterName: c.chapterName,
      previewUrl: preview ? chapterUrl(req, b, c) : '', contentUrl: chapterUrl(req, b, c),
    })) });
  },

  '/book/chapter': (req, res, q) => {
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    if (b.offShelf) return send(res, 200, { state: -2147483647 });
    const c = findChapter(b, intParam(q, 'chapterId'));
    if (!c) return send(res, 404, { error: 'no such chapter' });
    send(res, 200, b.bookStore === 3 ? { state: 0, type: 1, data: `${b.bookId}:${c.chapterId}` } : textAnswer(c));
  },

  '/book/chapter/data': (req, res, q) => {
    const [bookId, chapterId] = (q.get('data') || '').split(':').map(Number);
    const c = findChapter(findBook(bookId), chapterId);
    if (!c) return send(res, 404, { error: 'no such chapter' });
    send(res, 200, textAnswer(c));
  },

  '/book/share': (req, res, q) => {
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    send(res, 200, { state: 0, url: `${base(req)}/share/book/${b.bookId}?target=${encodeURIComponent(q.get('target') || '')}` });
  },

  '/book/comments/count': (req, res, q) => {
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    const list = data.bookComments[String(b.bookId)] || [];
    if (!list.length) return send(res, 200, { count: 0, reply: '', portrait: '' });
    const newest = list.reduce((m, c) => c.time > m.time ? c : m);
    send(res, 200, { count: list.length, reply: newest.content, portrait: `${base(req)}/image/head/${newest.portraitHead}.png` });
  },

  '/api/ad/ad/getNativeAd': (req, res, q) => {
    const num = intParam(q, 'num');
    send(res, 200, { state: 0, ads: data.ads.slice(0, num >= 0 ? num : undefined).map(a => adJson(req, a)) });
  },

  '/store/status': (req, res) => send(res, 200, data.statusStyles.map(s => ({
    title: s.title, items: s.adIds.map(id => data.ads.find(a => a.id === id)).filter(Boolean).map(a => adJson(req, a)),
  }))),

  // reports are kept per book ("<bookId>"), topic ("t<topicId>") or shared local book ("l<localBookId>")
  '/sync': (req, res, q) => {
    const event = (q.get('event') || '').trim();
    if (!event) return send(res, 400, { error: 'event required' });
    const id = syncTarget(q);
    if (!id) return noBook(res);
    const key = `${event}:${id}`;
    events[key] = (events[key] || 0) + 1;
    send(res, 200, { count: events[key] });
  },

  '/sync/events': (req, res, q) => {
    const id = syncTarget(q);
    if (!id) return noBook(res);
    const counts = { shelf: 0, share: 0 };
    for (const [key, n] of Object.entries(events)) {
      const i = key.lastIndexOf(':');
      if (key.slice(i + 1) === id) counts[key.slice(0, i)] = n;
    }
    send(res, 200, counts);
  },

  // ordering: param is a book's orderParam (first ask) or an order id "O<bookId>-<userId>" (confirmation)
  '/book/order': (req, res, q) => {
    const param = q.get('param') || '';
    const m = /^O(\d+)-\d+$/.exec(param);
    const b = m ? findBook(Number(m[1])) : data.books.find(x => x.orderParam && x.orderParam === param);
    if (!b || !b.orderParam) return send(res, 404, { error: 'no such order' });
    const userId = (q.get('userId') || '').trim() || '0';
    const orderId = `O${b.bookId}-${userId}`;
    if (userId === '0') return send(res, 200, { state: -2147483648, pending: {
      orderId, title: '请先登录', message: `登录后即可订购《${b.bookName}》`, tip: '登录后继续订购', extraTip: '' } });
    if (paid.has(`${userId}:${b.bookId}`)) return send(res, 200, { state: 0, orderInfo: `PAID-${b.bookId}-${userId}` });
    if (!m) return send(res, 200, { state: 2147483647, pending: {
      orderId, title: '订购确认', message: `${b.bookName} 价格 ${b.price}元`, tip: '确认后将从余额中扣除', extraTip: '' } });
    send(res, 200, { state: 2147483646, pending: {
      orderId, title: '余额不足', message: `您的余额不足以支付 ${b.price}元`, tip: '请充值后再订购', extraTip: '开通会员可免费阅读' } });
  },

  '/billing/pay': (req, res, q) => {
    const userId = (q.get('userId') || '').trim();
    if (!userId || userId === '0') return send(res, 400, { error: 'userId required' });
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    paid.add(`${userId}:${b.bookId}`);
    send(res, 200, { ok: true });
  },

  '/book/file': (req, res, q) => {
    const b = findBook(intParam(q, 'bookId'));
    if (!b) return noBook(res);
    const m = /^PAID-(\d+)-(\d+)$/.exec(q.get('orderInfo') || '');
    if (!m || Number(m[1]) !== b.bookId || !paid.has(`${m[2]}:${b.bookId}`)) return send(res, 403, { error: 'not paid' });
    send(res, 200, [b.bookName, ...b.chapters.map(c => `${c.chapterName}\n${c.text}`)].join('\n\n') + '\n', 'text/plain');
  },

  '/topic/detail': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    send(res, 200, { state: 0, topicId: t.topicId, title: t.title, content: t.content, posterId: t.posterId, type: t.type,
      replyCount: commentCount(t), upCount: t.upCount,
      attitude: t.likedBy.includes(userParam(q)) ? 1 : 0 });
  },

  // paging by the last shown comment's id; sort 1 = oldest first, else newest first
  '/topic/comments': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    const after = intParam(q, 'after') || 0, asc = intParam(q, 'sort') === 1, size = intParam(q, 'size') || 3;
    const list = data.topicComments.filter(c => c.topicId === t.topicId && (intParam(q, 'onlyAuthor') !== 1 || c.userId === t.posterId))
      .sort((a, b) => asc ? a.id - b.id : b.id - a.id);
    const page = list.filter(c => !after || (asc ? c.id > after : c.id < after)).slice(0, size);
    const hot = after ? [] : list.filter(c => c.likes >= 3).sort((a, b) => b.likes - a.likes);
    send(res, 200, { state: 0, total: list.length, hot: hot.map(commentJson), comments: page.map(commentJson) });
  },

  '/topic/replies': (req, res, q) => {
    const c = data.topicComments.find(x => x.id === intParam(q, 'commentId'));
    if (!c) return send(res, 404, { error: 'no such comment' });
    const after = intParam(q, 'after') || 0, size = intParam(q, 'size') || 20;
    send(res, 200, { state: 0, comments: repliesOf(c.id).filter(r => r.id > after).slice(0, size).map(replyJson) });
  },

  '/topic/reply': (req, res, q) => {
    const c = data.topicComments.find(x => x.id === intParam(q, 'commentId'));
    if (!c) return send(res, 404, { error: 'no such comment' });
    const replyReplyId = intParam(q, 'replyReplyId') || 0, content = (q.get('content') || '').trim();
    if (replyReplyId && !repliesOf(c.id).some(r => r.id === replyReplyId)) return send(res, 404, { error: 'no such reply' });
    if (!content) return noContent(res);
    const id = nextId(data.commentReplies, 5001);
    data.commentReplies.push({ id, commentId: c.id, userId: userParam(q), content, replyReplyId });
    send(res, 200, { state: 0, id });
  },

  '/topic/comment': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    const content = (q.get('content') || '').trim();
    if (!content) return noContent(res);
    const id = nextId(data.topicComments, 1001);
    data.topicComments.push({ id, topicId: t.topicId, userId: userParam(q), content, likes: 0, time: Date.now() });
    send(res, 200, { state: 0, id });
  },

  '/topic/like': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    const userId = userParam(q);
    if (!userId) return send(res, 200, { state: 1 });
    if (t.likedBy.includes(userId)) return send(res, 200, { state: 1, error: 'already liked' });
    t.likedBy.push(userId);
    send(res, 200, { state: 0, upCount: ++t.upCount });
  },

  '/topic/share': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    send(res, 200, { state: 0, url: `${base(req)}/share/topic/${t.topicId}?target=${encodeURIComponent(q.get('target') || '')}`,
      picurl: '', title: t.title, content: t.content });
  },

  '/topic/books': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    send(res, 200, { state: 0, books: t.books || [] });
  },

  '/cloud/login': (req, res, q) => {
    const userId = userParam(q);
    if (!userId) return send(res, 200, { state: 1 });
    cloudUsers.add(userId);
    send(res, 200, { state: 0 });
  },

  // rapid upload: the file is "saved" only if the cloud already holds content with all three checksums
  '/cloud/save': (req, res, q) => {
    const userId = userParam(q);
    if (!cloudUsers.has(userId)) return send(res, 200, { state: 2 });
    const sum = (name) => (q.get(name) || '').trim().toLowerCase();
    const held = data.cloudFiles.find(f => sameSums(f, { contentMd5: sum('contentMd5'), sliceMd5: sum('sliceMd5'), crc32: sum('crc32') }));
    if (!held) return send(res, 200, { state: 1, error: 'not found' });
    const fileName = (q.get('fileName') || '').trim() || held.fileName, filePath = `/apps/reader/${fileName}`;
    const files = cloudSaved[userId] = (cloudSaved[userId] || []).filter(f => f.path !== filePath);
    files.push({ fileName, contentMd5: held.contentMd5, sliceMd5: held.sliceMd5, crc32: held.crc32,
      fileSize: intParam(q, 'fileSize') || 0, path: filePath });
    send(res, 200, { state: 0, path: filePath });
  },

  '/cloud/files': (req, res, q) => send(res, 200, { state: 0, files: cloudSaved[userParam(q)] || [] }),

  // a saved file's text, found by its path among the user's saved files, then by its checksums
  '/cloud/download': (req, res, q) => {
    const saved = (cloudSaved[userParam(q)] || []).find(f => f.path === (q.get('path') || '').trim());
    const held = saved && data.cloudFiles.find(f => sameSums(f, saved));
    if (!held || held.text == null) return send(res, 404, { error: 'no such file' });
    send(res, 200, held.text, 'text/plain');
  },

  '/localbook/info': (req, res, q) => {
    const b = findLocal(intParam(q, 'bookId'));
    if (!b) return noLocal(res);
    const t = findTopic(b.topicId);
    send(res, 200, { state: 0, postType: b.postType, forumName: b.forumName, forumId: b.forumId, topicName: t ? t.title : '',
      book: { bookId: b.bookId, bookName: b.bookName, format: b.format, fileSize: b.fileSize, contentMd5: b.contentMd5,
        sliceMd5: b.sliceMd5, crc32: b.crc32, topicId: b.topicId, posterId: b.posterId,
        posterPortrait: `${base(req)}/image/head/u${b.posterId}.png`, topicReplyCount: t ? commentCount(t) : 0, expired: b.expired } });
  },

  '/localbook/share': (req, res, q) => {
    const b = findLocal(intParam(q, 'bookId'));
    if (!b) return noLocal(res);
    send(res, 200, { state: 0, url: `${base(req)}/share/localbook/${b.bookId}?channel=${encodeURIComponent(q.get('channel') || '')}` });
  },

  '/booklist': (req, res, q) => send(res, 200, { state: 0, title: `《${q.get('name') || ''}》的书友还在看`,
    styles: (data.forumBooks[String(intParam(q, 'forumId'))] || []).map(s => ({ title: s.title, styleType: s.styleType,
      items: s.bookIds.map(findBook).filter(Boolean).map(b => bookJson(req, b)) })) }),

  '/topic/task': (req, res, q) => {
    const t = findTopic(intParam(q, 'topicId'));
    if (!t) return noTopic(res);
    send(res, 200, { state: 0, taskId: t.topicId * 10 + 1, title: '分享帖子领积分' });
  },
};

const server = http.createServer((req, res) => {
  // the request line arrives as latin1; re-read it as UTF-8 so unencoded Chinese names work too
  const url = new URL(Buffer.from(req.url, 'latin1').toString('utf8'), 'http://x');
  if (url.pathname.startsWith('/image/')) {
    res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': png.length });
    return res.end(png);
  }
  const route = routes[url.pathname];
  if (!route) return send(res, 404, { error: 'not found' });
  route(req, res, url.searchParams);
});

server.listen(Number(process.argv[2]) || 0, '127.0.0.1', () => console.log(`listening ${server.address().port}`));
