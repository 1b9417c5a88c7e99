// Azure Storage stand-in: Azurite (blob 10000, queue 10001) with a proxy in front of its table
// port (10002 -> Azurite on 10012). Azurite answers GET /<account>/Tables('name') as an entity
// query of that table; the service answers it with the table itself, which is what
// CloudTable.createIfNotExists() of azure-storage-android reads. The proxy gives that answer and
// passes everything else through.
const http = require('http');
const { spawn } = require('child_process');

const host = '127.0.0.1';
const tablePort = 10002;
const azuriteTablePort = 10012;

const azurite = spawn(process.execPath, [require.resolve('azurite/dist/src/azurite.js'),
    '--inMemoryPersistence', '--disableTelemetry', '--silent',
    '--tablePort', String(azuriteTablePort)], { stdio: 'inherit' });
azurite.on('exit', code => process.exit(code === null ? 1 : code));
for (const signal of ['SIGINT', 'SIGTERM']) {
    process.on(signal, () => azurite.kill(signal));
}

http.createServer((req, res) => {
    const table = /^\/[^/]+\/Tables\('([^']+)'\)$/.exec(decodeURIComponent(req.url.split('?')[0]));
    const upstream = http.request({ host, port: azuriteTablePort, method: req.method, path: req.url, headers: req.headers },
        up => {
            if (req.method === 'GET' && table && up.statusCode === 200) {
                up.resume();
                const body = JSON.stringify({
                    'odata.metadata': `http://${req.headers.host}/${req.url.split('/')[1]}/$metadata#Tables/@Element`,
                    TableName: table[1] });
                const headers = { ...up.headers, 'content-length': Buffer.byteLength(body) };
                delete headers['transfer-encoding'];
                res.writeHead(200, headers);
                res.end(body);
                return;
            }
            res.writeHead(up.statusCode, up.headers);
            up.pipe(res);
        });
    upstream.on('error', err => { res.writeHead(502); res.end(String(err)); });
    req.pipe(upstream);
}).listen(tablePort, host);
