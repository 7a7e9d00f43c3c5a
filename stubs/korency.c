/*
 * Stand-in for libkorency, the dictionary engine that MainActivity's natives call (see
 * the README). It is not the real engine: it reads the plain data file
 * MelbeTix/KorEncy.dic, keeps the lists, searches them and lays out the shown entry and the help
 * text for the views. Text is handed to the views in a two-byte code (CP949 through iconv).
 * Only the natives that the Java code calls are written.
 */
#include <jni.h>
#include <iconv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_MelbeTix_MainActivity_##name
#define ARGS JNIEnv *env, jobject self

/* A media item of an entry (a ! line): its picture and caption, and where the layout put it. */
#define CAPTION_ROWS 8
typedef struct {
    int id, index, iw, ih, fw, fh, hsep, xp, yp;
    char *bmp; int blen; char *caption; int clen;
    int crows, cpos[CAPTION_ROWS], csize[CAPTION_ROWS], cwidth[CAPTION_ROWS];
} Media;
typedef struct { char *word; int wlen; char *text; int tlen; char *plain; int plen; int depth; Media *m; int nm; } Entry;
typedef struct { Entry *e; int n; } Section;
enum { SEC_SPECIAL = 0, SEC_WORDS = 1, SEC_HELP0 = 2, SEC_HELP1 = 3, SEC_MAX = 4 };

/* A laid-out text: rows of 6 ints (start, bytes, width, height, top, 0) and a zeroed row. */
typedef struct { int x0, x1, top, h, target, tip, i0, i1; } Box;
typedef struct {
    char *text; int len; int *rows; int nrows; int height; int pagePos;
    char *wraps; int *indent; char *title; char *mark;
    Box *box; int nbox; Media *m; int nm;
} Layout;

static Section sec[SEC_MAX];
static char dataPath[1024];
static int loaded, dicKind = 1, findType, findDir, helpType;
static int *list, listWords, listMax, listCur, listPage, listPageSize = 1;
static int *spec, specWords, specCur, specPage, specPageSize = 1;
static int mainSearch;
/* the special dictionary: its entries sorted by headword, and the tree's shown rows */
static int *sorted, *tree, treeWords, treeCur, treePage, treePageSize = 1, treeList;
static char *opened;
static int editIndex = -1, fullPage, zoom = 2;
static Layout page, help;
static short metrics[10][96];
static int fontId, upRuby, downRuby, foreColor = 0xFF000000;
static int rect[6][4];
static char textKey[256]; static int textKeyLen;
static const int zoomSize[5] = { 16, 19, 22, 26, 30 };

/* ---- text code ---- */
static int conv(const char *from, const char *to, const char *in, size_t inlen, char *out, size_t outcap)
{
    iconv_t cd = iconv_open(to, from);
    char *ip = (char *)in, *op = out; size_t il = inlen, ol = outcap;
    while (il > 0 && ol > 2) {
        if (iconv(cd, &ip, &il, &op, &ol) == (size_t)-1) {
            /* a character the code lacks becomes '?' */
            *op++ = '?'; ol--;
            do { ip++; il--; } while (il > 0 && (*ip & 0xC0) == 0x80 && !strcmp(from, "UTF-8"));
        }
    }
    iconv_close(cd);
    return (int)(op - out);
}

static char *toCode(const char *utf8, int *outLen)
{
    size_t n = strlen(utf8);
    char *buf = malloc(n * 2 + 4);
    int len = conv("UTF-8", "CP949", utf8, n, buf, n * 2 + 2);
    buf[len] = 0; buf[len + 1] = 0;
    *outLen = len;
    return buf;
}

static int charLen(const char *t, int i) { return ((unsigned char)t[i] >= 0x80) ? 2 : 1; }

/* Length of the tag at t[i] ("</" + letter + arguments), as the views step over it; 0 if none. */
static int tagLen(const char *t, int i, int *open)
{
    if (t[i] != '<' || t[i + 1] != '/') return 0;
    char c = t[i + 2];
    switch (c) {
    case 'C': case 'P': case 'R': case 'Y': return 4;
    case 'B': return 18;   /* a ruby mark: 15 bytes after its letter */
    case 'F': return 6;
    case 'I': case 'T': return 7;
    case 'S': case 'V': return 5;
    /* a span opens with </H> or </W> and closes with its target's digits */
    case 'H': *open = t[i + 3] == '>'; return *open ? 4 : 9;
    case 'W': *open = t[i + 3] == '>'; return *open ? 4 : 8;
    case 'X': return (t[i + 3] == 'N' || t[i + 3] == 'R') ? 5 : 8;
    default: return (c >= 'a' && c <= 'k') ? 8 : 0;
    }
}

static int atoiN(const char *p, int n) { int v = 0; while (n-- > 0) v = v * 10 + (*p++ - '0'); return v; }

/* ---- data file ---- */
static void addEntry(Section *s, char *word, int depth)
{
    s->e = realloc(s->e, sizeof(Entry) * (s->n + 1));
    Entry *e = &s->e[s->n++];
    memset(e, 0, sizeof *e);
    e->word = word ? toCode(word, &e->wlen) : calloc(2, 1);
    e->text = calloc(4, 1);
    e->depth = depth;
}

static void addLine(Entry *e, const char *line)
{
    int n; char *c = toCode(line, &n);
    e->text = realloc(e->text, e->tlen + n + 6);
    if (e->tlen) { e->text[e->tlen++] = '\r'; e->text[e->tlen++] = '\n'; }
    memcpy(e->text + e->tlen, c, n); e->tlen += n;
    memset(e->text + e->tlen, 0, 4);
    free(c);
}

/* The entry text without tags and line ends: what a text search compares. */
static void makePlain(Entry *e)
{
    int open = 0, i = 0, n = 0;
    e->plain = malloc(e->tlen + 2);
    while (i < e->tlen) {
        int t = tagLen(e->text, i, &open);
        if (t) { i += t; continue; }
        if (e->text[i] == '\r' || e->text[i] == '\n') { i++; continue; }
        int k = charLen(e->text, i);
        memcpy(e->plain + n, e->text + i, k); n += k; i += k;
    }
    e->plain[n] = 0; e->plen = n;
}

/* Reads a whole file of the data folder; NULL if there is none. */
static char *readFile(const char *name, int *len)
{
    char path[1400];
    snprintf(path, sizeof path, "%s/%s", dataPath, name);
    FILE *f = fopen(path, "rb");
    *len = 0;
    if (!f) return NULL;
    fseek(f, 0, SEEK_END); long n = ftell(f); fseek(f, 0, SEEK_SET);
    char *b = malloc(n + 1);
    *len = (int)fread(b, 1, n, f);
    fclose(f);
    return b;
}

static int be32(const char *p) { const unsigned char *u = (const unsigned char *)p; return u[0] << 24 | u[1] << 16 | u[2] << 8 | u[3]; }
static int captionWidth(const char *t, int i) { return charLen(t, i) == 2 ? 12 : ((unsigned char)t[i] < 32 ? 0 : (metrics[0][(unsigned char)t[i] - 32] * 12 + 255) / 256); }

/* "id number file caption": the picture's size from its PNG header, the frame by the id's rule
 * (a movie gets the frame its preview width asks for, id 9 a 14 px border), the caption in rows
 * of 12 px characters no wider than the frame. */
static void addMedia(Entry *e, const char *line)
{
    char file[512] = ""; int id = 0, number = 0, used = 0;
    if (sscanf(line, "%d %d %511s %n", &id, &number, file, &used) < 3) return;
    e->m = realloc(e->m, sizeof(Media) * (e->nm + 1));
    Media *m = &e->m[e->nm++];
    memset(m, 0, sizeof *m);
    m->id = id; m->index = number;
    m->bmp = readFile(file, &m->blen);
    if (m->blen >= 24 && !memcmp(m->bmp + 1, "PNG", 3)) { m->iw = be32(m->bmp + 16); m->ih = be32(m->bmp + 20); }
    m->fw = m->iw; m->fh = m->ih;
    if (id == 9) { m->fw += 28; m->fh += 28; }
    if (id == 10) { m->fw = m->iw == 240 ? 264 : 199; m->fh = m->iw == 240 ? 252 : 145; }
    m->caption = toCode(used ? line + used : "", &m->clen);
    for (int i = 0, w = 0; i < m->clen;) {
        int k = charLen(m->caption, i), cw = captionWidth(m->caption, i);
        if (m->crows == 0 || (w + cw > m->fw && w > 0)) {
            if (m->crows == CAPTION_ROWS) break;
            m->cpos[m->crows++] = i; w = 0;
        }
        w += cw; m->csize[m->crows - 1] += k; m->cwidth[m->crows - 1] = w; i += k;
    }
    /* a movie frame sits 8 px down; a sound item's caption starts below its icon, 65 px down */
    m->hsep = m->fh + (id == 10 ? 8 : id == 8 ? 65 : 0) + (m->crows ? 6 + m->crows * 14 : 0);
}

static void freeData(void)
{
    for (int s = 0; s < SEC_MAX; s++) {
        for (int i = 0; i < sec[s].n; i++) {
            Entry *e = &sec[s].e[i];
            for (int k = 0; k < e->nm; k++) { free(e->m[k].bmp); free(e->m[k].caption); }
            free(e->m); free(e->word); free(e->text); free(e->plain);
        }
        free(sec[s].e); sec[s].e = NULL; sec[s].n = 0;
    }
    loaded = 0;
}

static int loadData(void)
{
    char path[1100];
    snprintf(path, sizeof path, "%s/KorEncy.dic", dataPath);
    FILE *f = fopen(path, "r");
    if (!f) return 0;
    freeData();
    char line[8192]; int cur = -1; Entry *e = NULL;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '[') {
            e = NULL;
            cur = !strcmp(line, "[words]") ? SEC_WORDS : !strcmp(line, "[special]") ? SEC_SPECIAL
                : !strcmp(line, "[help0]") ? SEC_HELP0 : !strcmp(line, "[help1]") ? SEC_HELP1 : -1;
            if (cur >= SEC_HELP0) { addEntry(&sec[cur], NULL, 0); e = &sec[cur].e[0]; }
        } else if (cur < 0) {
            continue;
        } else if (line[0] == '@' && cur < SEC_HELP0) {
            char *w = line + 1; int depth = 0;
            char *bar = strchr(w, '|');
            if (cur == SEC_SPECIAL && bar) { *bar = 0; depth = atoi(w); w = bar + 1; }
            addEntry(&sec[cur], w, depth);
            e = &sec[cur].e[sec[cur].n - 1];
        } else if (e && line[0] == '!') {
            addMedia(e, line + 1);
        } else if (e) {
            addLine(e, line);
        }
    }
    fclose(f);
    for (int s = 0; s < SEC_MAX; s++) for (int i = 0; i < sec[s].n; i++) makePlain(&sec[s].e[i]);
    loaded = 1;
    return 1;
}

/* ---- widths and layout ---- */
static int fontSize(void) { return zoomSize[zoom]; }
static int rowHeight(void) { return (zoom == 1 ? 20 : 30) + 6 + fontSize() / 3; }

static int charWidth(int code, int font)
{
    if (code < 32) return 0;
    if (code < 128) {
        int m = (font >= 0 && font < 10) ? metrics[font][code - 32] : 0;
        return (m * fontSize() + 255) / 256;
    }
    return fontSize();
}

static void freeLayout(Layout *l)
{
    free(l->rows); free(l->wraps); free(l->indent); free(l->title); free(l->mark);
    free(l->box); l->box = NULL; l->nbox = 0;
    l->rows = NULL; l->wraps = l->title = l->mark = NULL; l->indent = NULL; l->nrows = l->height = 0;
}

/* Starts the box of a link or word tip span on the current row at x, at text byte at. */
static void openBox(Layout *l, int x, int top, int tip, int at)
{
    l->box = realloc(l->box, sizeof(Box) * (l->nbox + 1));
    Box *b = &l->box[l->nbox++];
    b->x0 = b->x1 = x; b->top = top; b->h = rowHeight(); b->target = -1; b->tip = tip;
    b->i0 = b->i1 = at;
}

/* Adds a row and returns its height: the text's, or the media's when they are taller. */
static int pushRow(Layout *l, int start, int end, int width, int top, int wraps, int indent, int title, int mediaH)
{
    int n = l->nrows;
    l->rows = realloc(l->rows, sizeof(int) * 6 * (n + 2));
    l->wraps = realloc(l->wraps, n + 1); l->indent = realloc(l->indent, sizeof(int) * (n + 1));
    l->title = realloc(l->title, n + 1);
    int *r = l->rows + n * 6;
    r[0] = start; r[1] = end - start; r[2] = width; r[3] = mediaH > rowHeight() ? mediaH : rowHeight(); r[4] = top; r[5] = 0;
    memset(r + 6, 0, sizeof(int) * 6);
    l->wraps[n] = (char)wraps; l->indent[n] = indent; l->title[n] = (char)title;
    l->nrows++;
    return r[3];
}

static void justify(Layout *l, int start, int width, int *jPos, int *jCommon, int *jRemain);

/* Whether the views spread a justified row after the character at i of k bytes: all but A1A1. */
static int spaced(const char *t, int i, int k)
{
    return !(k == 2 && (unsigned char)t[i] == 0xA1 && (unsigned char)t[i + 1] == 0xA1);
}

/* Moves a span box on a spread row by the spacing that the views add there from the justify
 * values: jCommon after each character and media item, and a pixel more after each of the first
 * jRemain characters. */
static void spreadBox(Layout *l, Box *b, int width)
{
    int r = 0, p, jc, jr, open = 0, add = 0;
    while (r + 1 < l->nrows && l->rows[(r + 1) * 6] <= b->i0) r++;
    justify(l, l->rows[r * 6], width, &p, &jc, &jr);
    if (!jc && !jr) return;
    for (int i = p;;) {
        if (i == b->i0) b->x0 += add;
        if (i >= b->i1) break;
        int tl = tagLen(l->text, i, &open);
        if (tl) { if (l->text[i + 2] == 'a') add += jc + (jr > 0); i += tl; continue; }
        int k = charLen(l->text, i);
        if (spaced(l->text, i, k)) {
            add += jc + (jr > 0);
            if (jr > 0) jr--;
        }
        i += k;
    }
    b->x1 += add;
}

/* Lays out l->text in the given width: rows end after CR LF or before a character that would
 * pass the width, at the last space where there is one. */
static void layout(Layout *l, int width)
{
    freeLayout(l);
    if (!l->text) return;
    const char *t = l->text;
    int i = 0, start = 0, x = 0, font = 0, open = 0, indent = 0, title = 1, top = 0;
    int brk = -1, brkX = 0, brkFont = 0, brkOpen = 0, brkSpan = -1, brkBoxes = 0;
    int rowIndent = 0, rowTitle = 1, span = -1, rowH = 0;
    while (i < l->len) {
        int tl = tagLen(t, i, &open);
        if (tl) {
            char c = t[i + 2];
            if ((c == 'H' || c == 'W') && open) { openBox(l, x + rowIndent, top, c == 'W', i + tl); span = l->nbox - 1; }
            else if (c == 'H' || c == 'W') {
                /* the closing tag names the target: every box of the span gets it */
                int target = atoiN(t + i + 3, c == 'H' ? 5 : 4);
                for (int b = span; b >= 0 && b < l->nbox; b++) l->box[b].target = target;
                span = -1;
            }
            if (c == 'F') font = atoiN(t + i + 3, 2);
            else if (c == 'I') indent = atoiN(t + i + 3, 3);
            else if (c == 'C') rowTitle = title = 1;
            else if (c == 'T') { int v = atoiN(t + i + 3, 3); if (v > x) x = v; }
            else if (c == 'a' && atoiN(t + i + 3, 4) < l->nm) {
                /* a media item sits at the pen, takes its frame's width and makes its row tall
                 * enough for the frame and the caption */
                Media *m = &l->m[atoiN(t + i + 3, 4)];
                m->xp = x + rowIndent; m->yp = top;
                x += m->fw + 2;
                if (m->hsep + 6 > rowH) rowH = m->hsep + 6;
            }
            i += tl;
            continue;
        }
        if (t[i] == '\r' || t[i] == '\n') {
            i++;
            if (i < l->len && (t[i] == '\r' || t[i] == '\n')) i++;
            top += pushRow(l, start, i, x, top, 0, rowIndent, rowTitle, rowH);
            start = i; x = 0; brk = -1; indent = 0; title = 0; rowIndent = 0; rowTitle = 0; rowH = 0;
            continue;
        }
        int k = charLen(t, i);
        int code = k == 2 ? 0x100 : (unsigned char)t[i];
        int w = charWidth(code, font);
        if (x + w > width - rowIndent && x > 0) {
            int end = i, rw = x;
            if (brk > start) {
                end = brk; rw = brkX; font = brkFont;
                /* the spans go back to where they stood at the space, which ends the row */
                open = brkOpen; span = brkSpan; l->nbox = brkBoxes;
                if (open && span >= 0) { l->box[l->nbox - 1].x1 = brkX + rowIndent; l->box[l->nbox - 1].i1 = brk - 1; }
            }
            top += pushRow(l, start, end, rw, top, 1, rowIndent, rowTitle, rowH);
            rowH = 0;
            /* a wrapped line keeps its indent on the next rows */
            start = end; i = end; x = 0; brk = -1; rowIndent = indent; rowTitle = title;
            if (open && span >= 0) { int tip = l->box[span].tip, first = span; openBox(l, rowIndent, top, tip, end); span = first; }
            continue;
        }
        x += w; i += k;
        if (open && span >= 0) { l->box[l->nbox - 1].x1 = x + rowIndent; l->box[l->nbox - 1].i1 = i; }
        if (code == ' ') { brk = i; brkX = x - w; brkFont = font; brkOpen = open; brkSpan = span; brkBoxes = l->nbox; }
    }
    if (i > start || l->nrows == 0) top += pushRow(l, start, i, x, top, 0, rowIndent, rowTitle, rowH);
    l->height = top;
    for (int b = 0; b < l->nbox; b++) spreadBox(l, &l->box[b], width);
    /* media on a centred row move with it */
    for (int k = 0; k < l->nm; k++)
        for (int r = 0; r < l->nrows; r++)
            if (l->title[r] && l->rows[r * 6 + 4] == l->m[k].yp) l->m[k].xp += (width - l->rows[r * 6 + 2]) / 2;
}

static int pageWidth(void)
{
    int r = fullPage ? 2 : 1;
    return rect[r][2] - rect[r][0] - 40;
}
static int helpWidth(void) { return rect[5][2] - rect[5][0] - 40; }

/* Marks the bytes of the shown text that lie in a match of the last text search. */
static int findFrom(const char *hay, int hlen, const char *key, int klen, int from);
static void markMatches(Layout *l)
{
    free(l->mark); l->mark = NULL;
    if (findType != 1 || textKeyLen == 0 || !l->text) return;
    l->mark = calloc(l->len + 1, 1);
    int *pos = malloc(sizeof(int) * (l->len + 1)), n = 0, open = 0;
    char *plain = malloc(l->len + 1);
    for (int i = 0; i < l->len;) {
        int tl = tagLen(l->text, i, &open);
        if (tl) { i += tl; continue; }
        if (l->text[i] == '\r' || l->text[i] == '\n') { i++; continue; }
        int k = charLen(l->text, i);
        for (int j = 0; j < k; j++) { pos[n] = i + j; plain[n++] = l->text[i + j]; }
        i += k;
    }
    for (int at = findFrom(plain, n, textKey, textKeyLen, 0); at >= 0; at = findFrom(plain, n, textKey, textKeyLen, at + 1))
        for (int j = 0; j < textKeyLen; j++) l->mark[pos[at + j]] = 1;
    free(pos); free(plain);
}

static void showEntry(int index)
{
    Section *s = &sec[dicKind];
    free(page.text); page.text = NULL; page.len = 0; page.pagePos = 0;
    freeLayout(&page); page.m = NULL; page.nm = 0;
    if (index < 0 || index >= s->n) { editIndex = -1; return; }
    Entry *e = &s->e[index];
    page.m = e->m; page.nm = e->nm;
    editIndex = index;
    page.len = e->wlen + 2 + e->tlen;
    page.text = calloc(page.len + 8, 1);
    memcpy(page.text, e->word, e->wlen);
    page.text[e->wlen] = '\r'; page.text[e->wlen + 1] = '\n';
    memcpy(page.text + e->wlen + 2, e->text, e->tlen);
    layout(&page, pageWidth());
    markMatches(&page);
}

static void layoutHelp(void)
{
    free(help.text); help.text = NULL; help.len = 0;
    Section *s = &sec[SEC_HELP0 + (helpType ? 1 : 0)];
    if (s->n) {
        help.len = s->e[0].tlen; help.m = s->e[0].m; help.nm = s->e[0].nm;
        help.text = calloc(help.len + 8, 1);
        memcpy(help.text, s->e[0].text, help.len);
    }
    layout(&help, helpWidth());
}

/* ---- search ---- */
/* First char-aligned place at or after byte 'from' where key stands in hay; -1 if none. */
static int findFrom(const char *hay, int hlen, const char *key, int klen, int from)
{
    for (int i = 0; i + klen <= hlen; i += charLen(hay, i))
        if (i >= from && !memcmp(hay + i, key, klen)) return i;
    return -1;
}

static int matches(Entry *e, const char *key, int klen, int type, int dir)
{
    if (klen == 0) return 1;
    if (type == 1) return findFrom(e->plain, e->plen, key, klen, 0) >= 0;
    switch (dir) {
    case 0: return e->wlen >= klen && !memcmp(e->word, key, klen);
    case 1: {
        int at = e->wlen - klen;
        if (at < 0) return 0;
        for (int i = 0; i < e->wlen; i += charLen(e->word, i)) if (i == at) return !memcmp(e->word + at, key, klen);
        return 0;
    }
    case 2: return findFrom(e->word, e->wlen, key, klen, 0) >= 0;
    default: return e->wlen == klen && !memcmp(e->word, key, klen);
    }
}

static int search(int kind, const char *key, int type, int dir, int **out)
{
    Section *s = &sec[kind];
    int klen = (int)strlen(key), n = 0;
    int *r = malloc(sizeof(int) * (s->n + 1));
    for (int i = 0; i < s->n; i++) if (matches(&s->e[i], key, klen, type, dir)) r[n++] = i;
    free(*out); *out = r;
    return n;
}

static void allWords(void)
{
    free(list); list = malloc(sizeof(int) * (sec[SEC_WORDS].n + 1));
    for (int i = 0; i < sec[SEC_WORDS].n; i++) list[i] = i;
    listWords = sec[SEC_WORDS].n;
}

static jbyteArray bytes(JNIEnv *env, const char *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n + 1);
    char zero = 0;
    if (n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    (*env)->SetByteArrayRegion(env, a, n, 1, (const jbyte *)&zero);
    return a;
}

static jbyteArray wordOf(JNIEnv *env, int kind, int index)
{
    if (kind < 0 || kind > 1 || index < 0 || index >= sec[kind].n) return NULL;
    return bytes(env, sec[kind].e[index].word, sec[kind].e[index].wlen);
}

/* ---- engine set-up ---- */
FN(void, SetDataPath)(ARGS, jbyteArray data, jint len)
{
    int n = len < (jint)sizeof dataPath - 1 ? len : (jint)sizeof dataPath - 1;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)dataPath);
    dataPath[n] = 0;
}
FN(jstring, getDataFile)(ARGS)
{
    char path[1100];
    snprintf(path, sizeof path, "%s/KorEncy.dic", dataPath);
    return (*env)->NewStringUTF(env, path);
}
FN(void, SetFontMetricsInfo)(ARGS, jint index, jshortArray data, jshort height)
{
    if (index < 0 || index > 9) return;
    (*env)->GetShortArrayRegion(env, data, 0, 96, metrics[index]);
}
FN(void, CreateEncyEngine)(ARGS, jbyteArray path)
{
    /* a new engine: words dictionary, front search, half page */
    editIndex = -1; dicKind = 1; findType = findDir = 0; fullPage = 0; textKeyLen = 0;
}
FN(void, InputData)(ARGS, jint a0, jint a1, jint a2, jint a3, jint b0, jint b1, jint b2, jint b3,
                    jint c0, jint c1, jint c2, jint c3, jint d0, jint d1, jint d2, jint d3,
                    jint e0, jint e1, jint e2, jint e3, jint f0, jint f1, jint f2, jint f3)
{
    int v[24] = { a0, a1, a2, a3, b0, b1, b2, b3, c0, c1, c2, c3, d0, d1, d2, d3, e0, e1, e2, e3, f0, f1, f2, f3 };
    memcpy(rect, v, sizeof v);
}
static void initSpecial(void);
FN(jboolean, LibInit)(ARGS)
{
    if (!loadData()) return JNI_FALSE;
    dicKind = 1; allWords(); listMax = listWords; listCur = 0; listPage = 0;
    initSpecial();
    layoutHelp();
    return JNI_TRUE;
}
FN(void, LibFinalize)(ARGS)
{
    freeData(); showEntry(-1); freeLayout(&help); help.m = NULL; help.nm = 0;
    free(list); list = NULL; listWords = listMax = 0; listCur = listPage = 0;
    free(spec); spec = NULL; specWords = specCur = specPage = 0;
    free(sorted); free(tree); free(opened); sorted = tree = NULL; opened = NULL; treeWords = 0;
}

/* ---- text code ---- */
FN(jchar, CharConvUnicodeToKukyu)(ARGS, jbyteArray sz)
{
    jbyte b[2]; (*env)->GetByteArrayRegion(env, sz, 0, 2, b);
    char in[2] = { b[0], b[1] }, out[4];
    int n = conv("UTF-16LE", "CP949", in, 2, out, sizeof out);
    return n == 2 ? (jchar)(((unsigned char)out[0] << 8) | (unsigned char)out[1]) : (jchar)'?';
}
FN(jchar, CharConvKukyuToUnicode)(ARGS, jbyteArray sz)
{
    jbyte b[2]; (*env)->GetByteArrayRegion(env, sz, 0, 2, b);
    char in[2] = { b[1], b[0] }, out[4];
    int n = conv("CP949", "UTF-16LE", in, 2, out, sizeof out);
    return n == 2 ? (jchar)(((unsigned char)out[1] << 8) | (unsigned char)out[0]) : (jchar)'?';
}

/* ---- words list ---- */
FN(jint, GetgDicKind)(ARGS) { return dicKind; }
FN(jint, GetgMainMax)(ARGS) { return sec[SEC_WORDS].n; }
FN(jint, GetgListMax)(ARGS) { return listMax; }
FN(void, SetgListMax)(ARGS, jint n) { listMax = n; }
/* In the special dictionary the list positions count the tree's shown rows. */
#define LIST(v) (*(dicKind ? &list##v : &tree##v))
FN(jint, GetgListWords)(ARGS) { return LIST(Words); }
FN(jint, GetgListCurPos)(ARGS) { return LIST(Cur); }
FN(void, SetgListCurPos)(ARGS, jint n) { LIST(Cur) = n; }
FN(jint, GetgListPagePos)(ARGS) { return LIST(Page); }
FN(void, SetgListPagePos)(ARGS, jint n) { LIST(Page) = n; }
FN(jint, GetgListPageSize)(ARGS) { return LIST(PageSize); }
FN(void, SetgListPageSize)(ARGS, jint n) { LIST(PageSize) = n; }
FN(void, SetghMainSearchIndex)(ARGS, jint i) { mainSearch = i; }
FN(jboolean, IsghMainSearchIndex)(ARGS) { return mainSearch != 0; }
FN(void, SetghListIndexINghMainAllIndex)(ARGS) { allWords(); }
FN(jbyteArray, GetMainListWord)(ARGS, jint nEditIndex, jint row, jboolean bNext)
{
    if (row < 0 || row >= listWords) return NULL;
    return wordOf(env, SEC_WORDS, list[row]);
}
FN(jbyteArray, GetUndoRedoWord)(ARGS, jint dic, jint index) { return wordOf(env, dic, index); }
FN(jint, GetgEditIndex)(ARGS) { return editIndex; }
FN(void, SetgEditIndex)(ARGS, jint n) { showEntry(n); }

FN(void, ChangeListWord)(ARGS, jint row)
{
    if (dicKind == 1) {
        if (row == -1) listCur = -1;
        if (row < 0 || row >= listWords) { showEntry(-1); return; }
        listCur = row; showEntry(list[row]);
    } else if (treeList) {
        /* a row of the tree: a node with text shows it */
        if (row == -1) treeCur = -1;
        if (row < 0 || row >= treeWords) { showEntry(-1); return; }
        treeCur = row;
        if (sec[SEC_SPECIAL].e[tree[row]].tlen) showEntry(tree[row]);
    } else {
        if (row == -1) specCur = -1;
        if (row < 0 || row >= specWords) { showEntry(-1); return; }
        specCur = row; showEntry(spec[row]);
    }
}
FN(void, ChangeWord)(ARGS, jint index) { showEntry(index); }

/* ---- special dictionary ---- */
static int cmpHeadword(const void *a, const void *b)
{
    int c = strcmp(sec[SEC_SPECIAL].e[*(const int *)a].word, sec[SEC_SPECIAL].e[*(const int *)b].word);
    return c ? c : *(const int *)a - *(const int *)b;
}
static int childrenOf(int i)
{
    Section *s = &sec[SEC_SPECIAL]; int n = 0;
    for (int j = i + 1; j < s->n && s->e[j].depth > s->e[i].depth; j++) if (s->e[j].depth == s->e[i].depth + 1) n++;
    return n;
}
/* The shown rows: every entry whose parents are all open, in tree order. */
static void buildTree(void)
{
    Section *s = &sec[SEC_SPECIAL]; int hide = -1;
    free(tree); tree = malloc(sizeof(int) * (s->n + 1)); treeWords = 0;
    for (int i = 0; i < s->n; i++) {
        if (hide >= 0 && s->e[i].depth > hide) continue;
        hide = opened[i] ? -1 : s->e[i].depth;
        tree[treeWords++] = i;
    }
}
/* The special find list holds every entry, sorted by headword. */
static void allSpecial(void)
{
    free(spec); spec = malloc(sizeof(int) * (sec[SEC_SPECIAL].n + 1));
    memcpy(spec, sorted, sizeof(int) * sec[SEC_SPECIAL].n);
    specWords = sec[SEC_SPECIAL].n;
}
static void initSpecial(void)
{
    int n = sec[SEC_SPECIAL].n;
    free(sorted); sorted = malloc(sizeof(int) * (n + 1));
    for (int i = 0; i < n; i++) sorted[i] = i;
    qsort(sorted, n, sizeof(int), cmpHeadword);
    free(opened); opened = calloc(n + 1, 1);
    buildTree(); treeCur = treePage = 0;
    allSpecial(); specCur = specPage = 0;
}
FN(jbyteArray, OnTab)(ARGS, jbyteArray key) { dicKind = !dicKind; return key; }
FN(void, SetghListIndexINghSpecialAllIndex)(ARGS) { allSpecial(); }
FN(jbyteArray, GetSpecialSortListWord)(ARGS, jint kind, jint i) { return i >= 0 && i < sec[SEC_SPECIAL].n ? wordOf(env, SEC_SPECIAL, sorted[i]) : NULL; }
FN(jbyteArray, GetSpecialListWord)(ARGS, jint kind, jint i) { return i >= 0 && i < specWords ? wordOf(env, SEC_SPECIAL, spec[i]) : NULL; }
FN(jint, GetgFindWords)(ARGS) { return dicKind ? listWords : specWords; }
FN(jboolean, IsghDispListTree)(ARGS) { return sec[SEC_SPECIAL].n > 0; }
FN(void, SetgbSpecialTreeList)(ARGS, jboolean b) { treeList = b; }
FN(jboolean, GetgbSpecialTreeList)(ARGS) { return treeList ? JNI_TRUE : JNI_FALSE; }
/* Nothing reads these back from the stand-in: they are taken and dropped. */
FN(void, SetgbLostPos)(ARGS, jboolean b) { }
/* A node with children opens or closes; one with text shows its entry. */
FN(void, ChangeListTree)(ARGS, jint row)
{
    if (row < 0 || row >= treeWords) return;
    int i = tree[row];
    treeCur = row;
    if (childrenOf(i)) { opened[i] = !opened[i]; buildTree(); }
    if (sec[SEC_SPECIAL].e[i].tlen) showEntry(i);
}
#define TREEROW(ret, name, expr) FN(ret, GetghDispListTreeOf##name)(ARGS, jint r) { if (r < 0 || r >= treeWords) return 0; int i = tree[r]; return expr; }
TREEROW(jshort, treeID, sec[SEC_SPECIAL].e[i].depth)
TREEROW(jshort, subSize, childrenOf(i))
TREEROW(jshort, bOpen, opened[i])
TREEROW(jbyteArray, szWord, wordOf(env, SEC_SPECIAL, i))

/* ---- special find list positions ---- */
FN(jint, GetgSpecialMax)(ARGS) { return sec[SEC_SPECIAL].n; }
FN(jint, GetgSpecialFindWords)(ARGS) { return specWords; }
FN(void, SetgSpecialFindWords)(ARGS, jint n) { specWords = n; }
FN(jint, GetgSpecialFindCurPos)(ARGS) { return specCur; }
FN(void, SetgSpecialFindCurPos)(ARGS, jint n) { specCur = n; }
FN(jint, GetgSpecialFindPagePos)(ARGS) { return specPage; }
FN(void, SetgSpecialFindPagePos)(ARGS, jint n) { specPage = n; }
FN(jint, GetgSpecialFindPageSize)(ARGS) { return specPageSize; }
FN(void, SetgSpecialFindPageSize)(ARGS, jint n) { specPageSize = n; }

/* ---- links ---- */
/* The span box under (x, y) as PageView hands them: x in the view, y from the page's top. */
static Box *boxAt(int x, int y)
{
    int docY = y + page.pagePos - 15 - (zoom == 1 ? 8 : 4), docX = x - 20;
    for (int b = 0; b < page.nbox; b++) {
        Box *p = &page.box[b];
        if (docX >= p->x0 && docX < p->x1 && docY >= p->top && docY < p->top + p->h) return p;
    }
    return NULL;
}
FN(jint, PtInTopicOfInt)(ARGS, jint x, jint y) { Box *b = boxAt(x, y); return b ? b->target : -1; }
FN(jboolean, PtInTopicOfBool)(ARGS, jint x, jint y) { Box *b = boxAt(x, y); return b && b->tip ? JNI_TRUE : JNI_FALSE; }
FN(void, TargetToTopic)(ARGS, jint index)
{
    showEntry(index);
    for (int r = 0; r < listWords; r++) if (list[r] == index) { listCur = r; break; }
}

/* ---- search ---- */
FN(void, ChangeFindType)(ARGS, jint t) { findType = t; }
FN(void, ChangeFindDir)(ARGS, jint d) { findDir = d; }
FN(jint, GetgFindType)(ARGS) { return findType; }
FN(jint, GetgFindDir)(ARGS) { return findDir; }
JNIEXPORT void JNICALL Java_com_MelbeTix_MainActivity_SetgNodeInfoNums(JNIEnv *env, jclass c, jint n) { }
FN(jint, SearchEncyDB)(ARGS, jint kind, jbyteArray key, jint type, jint dir)
{
    char k[257] = { 0 };
    jsize n = (*env)->GetArrayLength(env, key);
    (*env)->GetByteArrayRegion(env, key, 0, n < 256 ? n : 256, (jbyte *)k);
    if (type == 1) { strcpy(textKey, k); textKeyLen = (int)strlen(k); }
    if (kind == 1) {
        listWords = search(SEC_WORDS, k, type, dir, &list);
        listCur = listWords ? 0 : -1; listPage = 0;
        if (!listWords) showEntry(-1);
        return listWords;
    }
    if (k[0]) specWords = search(SEC_SPECIAL, k, type, dir, &spec);
    else allSpecial();
    mainSearch = k[0] != 0;
    specCur = specWords ? 0 : -1; specPage = 0;
    if (!specWords) showEntry(-1);
    return specWords;
}
FN(jboolean, IsWordSelDispPos)(ARGS, jint from, jint to)
{
    if (!page.mark) return JNI_FALSE;
    for (int i = from; i < to && i < page.len; i++) if (i >= 0 && page.mark[i]) return JNI_TRUE;
    return JNI_FALSE;
}

/* ---- page layout ---- */
FN(jbyteArray, GetghEditText)(ARGS)
{
    jbyteArray a = (*env)->NewByteArray(env, page.len + 8);
    if (page.text) (*env)->SetByteArrayRegion(env, a, 0, page.len, (const jbyte *)page.text);
    return a;
}
static jintArray rowsOf(JNIEnv *env, Layout *l)
{
    if (!l->rows) return NULL;
    jintArray a = (*env)->NewIntArray(env, (l->nrows + 1) * 6);
    (*env)->SetIntArrayRegion(env, a, 0, (l->nrows + 1) * 6, l->rows);
    return a;
}
FN(jintArray, GetghEditRows)(ARGS) { return rowsOf(env, &page); }
FN(jint, GetgEditRowSize)(ARGS) { return page.nrows; }
FN(jint, GetgEditLayoutHeight)(ARGS) { return page.height; }
FN(void, SetgEditLayoutHeight)(ARGS, jint h) { page.height = h; }
FN(jint, GetgEditPageSize)(ARGS) { int r = fullPage ? 2 : 1; return rect[r][3] - rect[r][1]; }
FN(jint, GetgEditPagePos)(ARGS) { return page.pagePos; }
FN(void, SetgEditPagePos)(ARGS, jint p) { page.pagePos = p < 0 ? 0 : p; }
FN(jint, GetRowStartPos)(ARGS, jint y) { return 0; }
FN(jint, GetRowStartPosOfHelp)(ARGS, jint y) { return 0; }
FN(jint, GetgcurZoom)(ARGS) { return zoom; }
FN(void, SetgcurZoom)(ARGS, jint z)
{
    zoom = z < 0 ? 0 : z > 4 ? 4 : z;
    int keep = page.pagePos;
    layout(&page, pageWidth()); markMatches(&page);
    page.pagePos = keep;
    layout(&help, helpWidth());
}
FN(jint, GetgcurFontSize)(ARGS) { return fontSize(); }
FN(jboolean, GetgFullPage)(ARGS) { return fullPage ? JNI_TRUE : JNI_FALSE; }
FN(void, SetgFullPage)(ARGS, jboolean b) { fullPage = b; }
FN(void, ResizePageView)(ARGS) { layout(&page, pageWidth()); markMatches(&page); }

/* Spreads the width a wrapped row lacks over its characters: common step and remainder. */
static void justify(Layout *l, int start, int width, int *jPos, int *jCommon, int *jRemain)
{
    *jPos = start; *jCommon = 0; *jRemain = 0;
    for (int r = 0; r < l->nrows; r++) {
        int *row = l->rows + r * 6;
        if (row[0] != start) continue;
        if (!l->wraps[r] || l->title[r]) return;
        int n = 0, open = 0, end = row[0] + row[1];
        while (end > row[0] && l->text[end - 1] == ' ') end--;
        for (int i = row[0]; i < end;) {
            int tl = tagLen(l->text, i, &open);
            if (tl) { if (l->text[i + 2] == 'a') n++; i += tl; continue; }
            int k = charLen(l->text, i);
            if (spaced(l->text, i, k)) n++;
            i += k;
        }
        int missing = width - l->indent[r] - row[2];
        if (n > 1 && missing > 0) { *jCommon = missing / (n - 1); *jRemain = missing % (n - 1); }
        return;
    }
}
#define JUSTIFY(name, lay, which) \
FN(jint, name)(ARGS, jbyteArray t, jint start, jint size, jint width, jint rw, jint c, jint r) \
{ int p, jc, jr; justify(lay, start, width, &p, &jc, &jr); return which; }
JUSTIFY(CalcRowJustify, &page, p)
JUSTIFY(CalcRowJustifyOfjCommon, &page, jc)
JUSTIFY(CalcRowJustifyOfjRemain, &page, jr)
JUSTIFY(CalcRowJustifyOfHelp, &help, p)
JUSTIFY(CalcRowJustifyOfHelpOfjCommon, &help, jc)
JUSTIFY(CalcRowJustifyOfHelpOfjRemain, &help, jr)

/* ---- font and colour state ---- */
FN(void, FontProc)(ARGS, jbyte f) { fontId = f; foreColor = 0xFF000000; }
FN(void, FontTypeProc)(ARGS, jbyte t) { upRuby = t == 1; downRuby = t == 2; }
FN(jint, GetCharExtent)(ARGS, jshort ch) { return charWidth((unsigned short)ch, fontId); }
FN(jint, GetgfontInfoid)(ARGS) { return fontId; }
FN(jint, GetgfontInfobold)(ARGS) { return 0; }
FN(jint, GetgfontInfoupRuby)(ARGS) { return upRuby; }
FN(jint, GetgfontInfodownRuby)(ARGS) { return downRuby; }
FN(void, SetgfontInfowordTip)(ARGS, jint b) { }
FN(void, SetgfontInfotopic)(ARGS, jint b) { if (!b) foreColor = 0xFF000000; }
FN(jint, GetgForeColor)(ARGS) { return foreColor; }
FN(void, SetgForeColor)(ARGS, jint c) { foreColor = c; }

/* ---- help ---- */
FN(void, ChangeHelpType)(ARGS, jint t) { helpType = t; if (loaded) layoutHelp(); }
FN(void, HelpInit)(ARGS) { layoutHelp(); help.pagePos = 0; }
FN(jbyteArray, GethelphEditText)(ARGS)
{
    jbyteArray a = (*env)->NewByteArray(env, help.len + 8);
    if (help.text) (*env)->SetByteArrayRegion(env, a, 0, help.len, (const jbyte *)help.text);
    return a;
}
FN(jintArray, GethelphEditRows)(ARGS) { return rowsOf(env, &help); }
FN(jint, GethelpEditRowSize)(ARGS) { return help.nrows; }
FN(jint, GethelpEditLayoutHeight)(ARGS) { return help.height; }
FN(jint, GetHelpEditPageSize)(ARGS) { return rect[5][3] - rect[5][1]; }
FN(jint, GethelpEditPagePos)(ARGS) { return help.pagePos; }
FN(void, SethelpEditPagePos)(ARGS, jint p) { help.pagePos = p < 0 ? 0 : p; }
FN(jint, GetHelpEditRowPosFromEditPagePos)(ARGS)
{
    for (int r = 0; r < help.nrows; r++)
        if (help.pagePos < help.rows[r * 6 + 4] + help.rows[r * 6 + 3]) return r;
    return help.nrows ? help.nrows - 1 : 0;
}
FN(jint, GetHelpHeightFromRowPos)(ARGS, jint row)
{
    if (row <= 0 || !help.nrows) return 0;
    if (row >= help.nrows) return help.height;
    return help.rows[row * 6 + 4];
}
FN(jint, GetHelpRowHeight)(ARGS, jint row) { return (row >= 0 && row < help.nrows) ? help.rows[row * 6 + 3] : 0; }
FN(jint, GetHelpPageRows)(ARGS, jint row)
{
    int size = rect[5][3] - rect[5][1], h = 0, n = 0;
    /* rows past the end count at the current row height, so a page is a page anywhere */
    for (int r = row < 0 ? 0 : row; ; r++) {
        int rh = r < help.nrows ? help.rows[r * 6 + 3] : rowHeight();
        if (h + rh > size) return n;
        h += rh; n++;
    }
}

/* ---- media of the shown entry and the help ---- */
static Media *mediaOf(Layout *l, int i) { return (i >= 0 && i < l->nm) ? &l->m[i] : NULL; }
static int captionRow(int i, int row) { Media *m = mediaOf(&page, i); return m && row >= 0 && row < m->crows; }
#define MEDIA(ret, name, expr) FN(ret, GetgmediaInfoOf##name)(ARGS, jint i) { Media *m = mediaOf(&page, i); return m ? (expr) : 0; }
#define HELPMEDIA(ret, name, expr) FN(ret, GethelpmediaInfoOf##name)(ARGS, jint i) { Media *m = mediaOf(&help, i); return m ? (expr) : 0; }
#define CAPTION(ret, name, expr) FN(ret, GetgmediaInfoOfpCommentOf##name)(ARGS, jint i, jint row) { return captionRow(i, row) ? (expr) : 0; }
FN(jint, GetgmediaSize)(ARGS) { return page.nm; }
FN(jint, GethelpmediaSize)(ARGS) { return help.nm; }
MEDIA(jshort, id, m->id)
MEDIA(jshort, index, m->index)
MEDIA(jint, xp, m->xp)
MEDIA(jint, yp, m->yp)
MEDIA(jshort, iWidth, m->iw)
MEDIA(jshort, iHeight, m->ih)
MEDIA(jshort, fWidth, m->fw)
MEDIA(jshort, fHeight, m->fh)
MEDIA(jshort, hSep, m->hsep)
MEDIA(jint, bitmapDataSize, m->blen)
MEDIA(jbyteArray, pBitmap, bytes(env, m->bmp, m->blen))
MEDIA(jint, fullBitmapDataSize, m->id == 7 ? m->blen : 0)
MEDIA(jbyteArray, pFullBitmap, m->id == 7 ? bytes(env, m->bmp, m->blen) : NULL)
MEDIA(jshort, bExtImage, (m->id >= 4 && m->id <= 7) || m->id == 11)
MEDIA(jboolean, bSelected, JNI_FALSE)
MEDIA(jshort, movieX, 7)
MEDIA(jshort, movieY, 7)
MEDIA(jshort, commentRows, m->crows)
MEDIA(jbyteArray, szComment, bytes(env, m->caption, m->clen))
FN(jboolean, IsgmediaInfoOfpComment)(ARGS, jint i) { Media *m = mediaOf(&page, i); return m && m->crows; }
CAPTION(jint, codePos, mediaOf(&page, i)->cpos[row])
CAPTION(jint, codeSize, mediaOf(&page, i)->csize[row])
CAPTION(jint, rowWidth, mediaOf(&page, i)->cwidth[row])
CAPTION(jint, rowHeight, 14)
CAPTION(jshort, fontAscent, 11)
FN(void, SetgMediaInfoXP)(ARGS, jint i, jint xp) { Media *m = mediaOf(&page, i); if (m) m->xp = xp; }
HELPMEDIA(jint, xp, m->xp)
HELPMEDIA(jint, yp, m->yp)
HELPMEDIA(jshort, fWidth, m->fw)
HELPMEDIA(jshort, fHeight, m->fh)
HELPMEDIA(jshort, hSep, m->hsep)
HELPMEDIA(jint, bitmapDataSize, m->blen)
HELPMEDIA(jbyteArray, pBitmap, bytes(env, m->bmp, m->blen))
