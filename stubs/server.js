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

function send(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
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
