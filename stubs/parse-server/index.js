// The app's backend for the tests and the start: the real npm parse-server on this machine,
// on the database that server.sh starts. appId and clientKey are the ones BribezoApplication passes.
const { ParseServer } = require('parse-server');

const PORT = Number(process.env.PARSE_PORT || 1337);
const HOST = '127.0.0.1';

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'bribezo-master-key',
  databaseURI: process.env.DATABASE_URI,
  serverURL: `http://${HOST}:${PORT}/parse`,
  host: HOST,
  port: PORT,
  mountPath: '/parse',
  // The app creates its classes (chistescortosbuenos, _Installation) from the client.
  allowClientClassCreation: true,
  logLevel: 'warn',
}).then(() => console.log(`parse-server listening on http://${HOST}:${PORT}/parse`))
  .catch(err => { console.error('parse-server failed to start', err); process.exit(1); });
