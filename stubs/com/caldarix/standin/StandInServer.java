// Stand-in for the CaldaRix servers (agent, admin web service, files service, OIDC sign-in) for running and testing the client; see the class comment.
package com.caldarix.standin;

import com.caldarix.agent.dal.contracts.AuthenticationMethodDetails;
import com.caldarix.agent.dal.contracts.ChangeSchemaPasswordRequest;
import com.caldarix.agent.dal.contracts.DeleteSchemaMapRequest;
import com.caldarix.agent.dal.contracts.DisplaySchemaMapRequest;
import com.caldarix.agent.dal.contracts.ErrorCodes;
import com.caldarix.agent.dal.contracts.JobExecutionData;
import com.caldarix.agent.dal.contracts.JobStatus;
import com.caldarix.agent.dal.contracts.JobTaskProccessData;
import com.caldarix.agent.dal.contracts.LoginDetails;
import com.caldarix.agent.dal.contracts.LoginRefreshTokenDetails;
import com.caldarix.agent.dal.contracts.LoginToken;
import com.caldarix.agent.dal.contracts.MatchSchemaResult;
import com.caldarix.agent.dal.contracts.ObjectIdRequest;
import com.caldarix.agent.dal.contracts.OperationResults;
import com.caldarix.agent.dal.contracts.ProjectMappingInfo;
import com.caldarix.agent.dal.contracts.ProjectsSharingRequest;
import com.caldarix.agent.dal.contracts.ReportLink;
import com.caldarix.agent.dal.contracts.SourceControlLabel;
import com.caldarix.agent.dal.contracts.SourceControlOperationResult;
import com.caldarix.agent.dal.contracts.ViewEnvPackagesResult;
import com.caldarix.automation.json.container.AdditionalOptions;
import com.caldarix.automation.json.container.AdditionalOptionsGroup;
import com.caldarix.automation.json.container.AutoBackupSettings;
import com.caldarix.automation.json.container.ConnectedCMSProject;
import com.caldarix.automation.json.container.ConnectedCMSProjectInput;
import com.caldarix.automation.json.container.ConnectionProperties;
import com.caldarix.automation.json.container.ConnectionPropertiesDeserializer;
import com.caldarix.automation.json.container.ConnectionPropertiesSerializer;
import com.caldarix.automation.json.container.CreationResult;
import com.caldarix.automation.json.container.EnvTypeContent;
import com.caldarix.automation.json.container.EnvironmentContent;
import com.caldarix.automation.json.container.EnvironmentExport;
import com.caldarix.automation.json.container.EnvironmentGitRepository;
import com.caldarix.automation.json.container.EnvironmentType;
import com.caldarix.automation.json.container.EnvironmentTypeGitRepository;
import com.caldarix.automation.json.container.GitRepositories;
import com.caldarix.automation.json.container.KeyValuePair;
import com.caldarix.automation.json.container.MainScriptPath;
import com.caldarix.automation.json.container.ObjectTag;
import com.caldarix.automation.json.container.ObjectTypeMapping;
import com.caldarix.automation.json.container.OptionsContent;
import com.caldarix.automation.json.container.ProjectContent;
import com.caldarix.automation.json.container.ProjectExport;
import com.caldarix.automation.json.container.SchemaContent;
import com.caldarix.automation.json.container.SchemaExportWithSchemaMap;
import com.caldarix.automation.json.container.SchemaMap;
import com.caldarix.automation.json.container.Tag;
import com.caldarix.automation.json.container.TagType;
import com.caldarix.automation.json.container.TemplateType;
import com.caldarix.automation.json.container.ValidationErrors;
import com.caldarix.automation.json.container.VaultDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A plain in-memory stand-in for the CaldaRix agent server, its admin web service, files service
 * and OIDC sign-in, for running and testing the client; not the real servers. One process serves
 * them all on a loopback port (AdminWSHost and FilesWSHost name itself), and paths match without
 * case. It holds from its start its user, the server's configuration (a vault, a git repository
 * server, the database options of each database type and the properties of a hook action), the
 * scripts path, the templates, object types and environment types; every other answer is computed
 * from the requests and the state kept in the public fields.
 * A job is FAILED in the reply that queues it when its request names something the stand-in does
 * not hold (a project, environment, package to transfer, label to build from or roll back to, backup
 * or uploaded file), or a rollback names neither a package nor a label; otherwise it is
 * RUNNING and ends by itself jobMillis later, polled or not (before the next request is answered):
 * COMPLETE_WITH_WARNINGS when a value in its request contains "warn" (a package named "warn1", a
 * packaged file "warn.sql"), COMPLETE otherwise. A user sync runs for jobMillis too.
 */
public class StandInServer {

    public static final String CLIENT_ID = "caldarix-agent";

    /** The one account the sign-in accepts. */
    public String user = "admin";
    public String password = "admin";
    /** Lifetime of the access tokens issued from now on; the client renews one with under 10 s left. */
    public int tokenLifetimeSeconds = 3600;
    /** Security/AuthenticationMethod says OIDC, and the oidc/ endpoints answer, only in this mode. */
    public final boolean oidc;

    public final Map<String, Long> accessTokens = new HashMap<>(); // token -> expiry, epoch ms
    public final Map<String, String> refreshTokens = new HashMap<>(); // token -> user
    public final Map<Integer, ProjectContent> projects = new LinkedHashMap<>();
    public final Map<Integer, JobExecutionData> jobs = new LinkedHashMap<>();
    public final Map<Integer, TagType> tagTypes = new LinkedHashMap<>();
    public final List<ObjectTag> tags = new ArrayList<>();
    public final Map<String, Integer> objectIds = new HashMap<>(); // "project/package/script" -> object id
    public final List<ProjectsSharingRequest> mappings = new ArrayList<>();
    public final Map<String, List<SourceControlLabel>> labels = new HashMap<>(); // "project/env" -> labels
    public final List<Backup> backups = new ArrayList<>();
    public final Map<String, Map<String, byte[]>> uploadedFiles = new HashMap<>(); // project -> file name -> bytes
    public final Map<String, Map<String, Long>> packages = new HashMap<>(); // project -> package -> created
    public final Map<String, Map<String, Long>> deployments = new HashMap<>(); // "project/env" -> package -> deployed
    public final Map<Integer, List<ConnectedCMSProject>> cmsProjects = new LinkedHashMap<>(); // CMS id -> its projects
    public int userSyncs;
    public long syncEndsOn; // epoch ms; IsSyncAllUsers/0 answers true until then
    /** How long a job or a user sync runs. */
    public long jobMillis = 3000;
    /** The server's configuration that import, update and export resolve a project file's names against. */
    public final List<VaultDetails> vaults = new ArrayList<>();
    public final List<GitRepositories> gitServers = new ArrayList<>();
    public final Map<Integer, List<AdditionalOptionsGroup>> dbOptions = new HashMap<>(); // database type key -> its options
    public final Map<String, List<AdditionalOptions>> hookActions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // "model/action" -> properties
    /** Managed schemas a deleted project left; unassigned while no project holds a schema with their dbId. */
    public final List<SchemaContent> managedSchemas = new ArrayList<>();

    public static class Backup {
        public int BackupId;
        public String BackupName;
        public String BackupDescription;
        public String ProjectName;
        public String EnvName;
        public long CreatedOn;
    }

    /** A job, with when and in what status it ends and what it changes when it completes. */
    private static class Job extends JobExecutionData {
        transient long due;
        transient JobStatus end;
        transient String endMessage;
        transient Runnable effect;
    }

    private static final List<EnvironmentType> ENV_TYPES = Arrays.asList(envType(4, "Release Source", 1, true),
            envType(1, "Dev", 2, false), envType(2, "QA", 3, false), envType(3, "Production", 4, false), envType(8, "PreRun", 5, false));
    private static final String[] DB_TYPES = {"Oracle", "MSSQL", "PostgreSQL"}; // keys 1, 2, 3

    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesSerializer())
            .registerTypeAdapter(ConnectionProperties.class, new ConnectionPropertiesDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();
    private final byte[] secret = new byte[32];
    private final Map<String, String[]> codes = new HashMap<>(); // OIDC code -> {code challenge, redirect_uri}
    private HttpServer server;
    private int lastId = 2;
    private int lastJobId;
    private int lastDataId; // processing data ids run across all jobs
    private String path;
    private Matcher m;
    private int status;

    private StandInServer(boolean oidc) {
        this.oidc = oidc;
        new SecureRandom().nextBytes(secret);
        tagTypes.put(1, tagType(1, "Release"));
        tagTypes.put(2, tagType(2, "Status"));
        ConnectedCMSProject cms = new ConnectedCMSProject();
        cms.id = cms.name = "caldarix-scripts";
        cms.cmsId = 200;
        cms.cmsType = 1;
        cms.cmsTypeName = "Git";
        cmsProjects.put(cms.cmsId, new ArrayList<>(List.of(cms)));
        VaultDetails vault = new VaultDetails();
        vault.ID = ++lastId;
        vault.Name = "Main vault";
        vaults.add(vault);
        GitRepositories git = new GitRepositories();
        git.ID = ++lastId;
        git.Name = "Git server";
        git.GitRepositoryServerType = 1;
        gitServers.add(git);
        dbOptions.put(1, List.of(options("Deployment", option("StopOnError", true), option("RecompileInvalidObjects", true))));
        dbOptions.put(2, List.of(options("Deployment", option("StopOnError", true), option("UseTransaction", true))));
        dbOptions.put(3, List.of(options("Deployment", option("StopOnError", true), option("SearchPath", "public"))));
        hookActions.put("Webhook/Notify", List.of(option("Url", ""), option("Method", "POST")));
    }

    /** Port 0 takes a free port. */
    public static StandInServer start(int port, boolean oidc) throws IOException {
        StandInServer standIn = new StandInServer(oidc);
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port [oidc]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(Integer.parseInt(args[0]), args.length > 1 && args[1].equalsIgnoreCase("oidc"));
        System.out.println("CaldaRix stand-in listening on 127.0.0.1:" + standIn.port() + (standIn.oidc ? " (OIDC sign-in)" : ""));
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        status = 200;
        String reply;
        finishDue();
        try {
            if (!path.matches("(?i)(security|oidc)/.*") && !signedIn(exchange.getRequestHeaders().getFirst("Authorization")))
                throw new Failure(401, "Missing, unknown or expired access token");
            reply = gson.toJson(route(exchange, new String(raw, StandardCharsets.UTF_8), raw));
        } catch (Failure f) {
            status = f.status;
            reply = f.getMessage();
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private boolean is(String regex) {
        m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(path);
        return m.matches();
    }

    private int g(int group) {
        return Integer.parseInt(m.group(group));
    }

    private Object route(HttpExchange exchange, String body, byte[] raw) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase();
        // sign-in
        if (is("Security/AuthenticationMethod"))
            return authenticationMethod();
        if (is("Security/GetTokenByTokenQuery")) {
            LoginDetails login = gson.fromJson(body, LoginDetails.class);
            return user.equals(login.username) && password.equals(login.password) ? envelope(issue(login.username), null)
                    : envelope(null, "The user name or password is incorrect");
        }
        if (is("Security/RefreshToken")) {
            String name = refreshTokens.remove(gson.fromJson(body, LoginRefreshTokenDetails.class).refresh_token);
            return envelope(name == null ? null : issue(name), "Unknown refresh token");
        }
        if (oidc && is("oidc/\\.well-known/openid-configuration"))
            return discovery();
        // The key set is empty, and jwt signs with HS256 under a random secret made in this
        // process, so no client can check a token's signature; in OpenID Connect an HS256 token is
        // signed with the client's own secret, which the client holds.
        if (oidc && is("oidc/jwks"))
            return Map.of("keys", List.of());
        if (oidc && is("oidc/authorize"))
            return authorize(form(exchange.getRequestURI().getRawQuery()), exchange);
        if (oidc && is("oidc/token"))
            return token(form(body));
        if (is("AdminWSHost|FilesWSHost"))
            return "127.0.0.1:" + port();
        if (is("Files/Upload")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Target target = new Target(query.get("projectName"), number(query.get("projectId")), null, null);
            if (target.error != null)
                throw new Failure(404, target.error);
            uploadedFiles.computeIfAbsent(target.projectName, k -> new LinkedHashMap<>()).put(query.get("fileName"), raw);
            return true;
        }

        // jobs
        if (is("Jobs/(\\d+)(?:/FromId/(-?\\d+))?"))
            return poll(g(1), m.group(2) == null ? 0 : g(2));
        if (is("Projects/Jobs/(\\d+)/actionType/Cancel")) {
            Job job = (Job) jobs.get(g(1));
            if (job != null && job.Status == JobStatus.RUNNING)
                finish(job, JobStatus.ABORTED, "Cancelled by " + user);
            return job != null;
        }
        if (is("Environments/(Build|CustomBuild|BuildEnvironmentByTaskIds|BuildEnvToVersion|SetEnvironmentVersion/(?:true|false)|ValidateEnvironment|"
                + "UpgradeEnvironment|PreCheckEnvironment|RollbackEnvironment|SetIntegrationState|PreCheck|UpdateDev|RunPackageDev)")) {
            String title = m.group(1).replaceAll("/.*", "");
            JsonObject request = object(body);
            Target source = source(request);
            String packageName = text(request, "PackageName");
            Runnable deploy = null;
            if (packageName != null && source.env != null && title.matches("(?i)UpgradeEnvironment|SetEnvironmentVersion|BuildEnvToVersion|RunPackageDev|UpdateDev"))
                deploy = () -> deployments.computeIfAbsent(source.key(), k -> new LinkedHashMap<>()).put(packageName, System.currentTimeMillis());
            String error = null, labelName = text(request, "LabelName");
            Integer labelId = number(request, "LabelId");
            if (title.equalsIgnoreCase("RollbackEnvironment"))
                error = packageName == null && number(request, "PackageId") == null && labelName == null && labelId == null
                        ? "No package or label to roll back to" : labelError(source, labelName, labelId);
            else if ("5".equals(text(request, "sourceVersionType"))) // a build from a label
                error = labelError(source, text(request, "sourceLabelName"), number(request, "sourceLabelId"));
            return job(title, source, target(request, source), error, warns(request), deploy);
        }
        if (is("Projects/PackageTransfer")) {
            JsonObject request = object(body);
            Target source = source(request), target = target(request, source);
            String name = text(request, "SourcePackage"), as = text(request, "TargetPackage");
            String error = target == null ? "No target project was named"
                    : packages.getOrDefault(source.projectName, Map.of()).containsKey(name) ? null
                    : String.format("Package '%s' was not found in project '%s'", name, source.projectName);
            return job("PackageTransfer", source, target, error, warns(request),
                    () -> packages.computeIfAbsent(target.projectName, k -> new LinkedHashMap<>()).put(as != null ? as : name, System.currentTimeMillis()));
        }
        if (is("Environments/BackupEnvironment")) {
            JsonObject request = object(body);
            Target source = source(request);
            String name = text(request, "BackupName");
            return job("BackupEnvironment", source, null, null, warns(request), () -> {
                Backup backup = new Backup();
                backup.BackupId = ++lastId;
                backup.BackupName = name != null ? name : "Backup " + backup.BackupId;
                backup.BackupDescription = text(request, "BackupDescription");
                backup.ProjectName = source.projectName;
                backup.EnvName = source.envName;
                backup.CreatedOn = System.currentTimeMillis();
                backups.add(backup);
            });
        }
        if (is("Environments/RestoreEnvironment")) {
            JsonObject request = object(body);
            Target source = source(request);
            String name = text(request, "BackupName");
            Integer id = number(request, "BackupId");
            boolean held = backups.stream().anyMatch(b -> b.ProjectName.equals(source.projectName) && Objects.equals(b.EnvName, source.envName)
                    && (name != null ? b.BackupName.equalsIgnoreCase(name) : id != null && b.BackupId == id));
            String error = held ? null : String.format("Backup '%s' was not found for environment '%s' of project '%s'",
                    name != null ? name : id, source.envName, source.projectName);
            return job("RestoreEnvironment", source, null, error, warns(request), null);
        }
        if (is("Projects/([^/]+)/Package/[^/]+")) {
            Target source = new Target(m.group(1), null, null, null);
            JsonArray files = body.isBlank() ? new JsonArray() : JsonParser.parseString(body).getAsJsonArray();
            Map<String, byte[]> uploaded = uploadedFiles.getOrDefault(source.projectName, Map.of());
            List<String> missing = new ArrayList<>();
            for (JsonElement file : files) {
                if (!uploaded.containsKey(file.getAsString().replaceAll(".*/", "")))
                    missing.add(file.getAsString());
            }
            String error = missing.isEmpty() ? null : "Files not uploaded for project '" + source.projectName + "': " + String.join(", ", missing);
            return job("Package", source, null, error, warns(files), () -> {
                Map<String, Long> held = packages.computeIfAbsent(source.projectName, k -> new LinkedHashMap<>());
                held.put("V" + (held.size() + 1), System.currentTimeMillis());
            });
        }

        // other agent calls
        if (is("Environments/ApplyLabel"))
            return applyLabel(object(body));
        if (is("Environments/Labels"))
            return labels.getOrDefault(found(source(object(body))).key(), List.of());
        if (is("SourceControlObjects/(Checkin|Checkout)")) {
            JsonObject request = object(body);
            Target source = source(request);
            if (source.error != null)
                return result(ErrorCodes.OBJECT_DOESNT_EXIST, source.error);
            JsonElement objects = request.get("DbObjects");
            return result(ErrorCodes.SUCCESS, String.format("%s of %s in %s done", m.group(1),
                    objects != null && objects.isJsonArray() ? objects.getAsJsonArray().size() + " schema object lists" : "all objects", source.key()));
        }
        if (is("Environments/GetEnvironmentPackages"))
            return environmentPackages(object(body));
        if (is("Projects/Mapping")) {
            ProjectsSharingRequest mapping = gson.fromJson(body, ProjectsSharingRequest.class);
            found(new Target(mapping.SourceProj, null, null, null));
            found(new Target(mapping.TargetProj, null, null, null));
            mappings.removeIf(x -> x.SourceProj.equalsIgnoreCase(mapping.SourceProj) && x.TargetProj.equalsIgnoreCase(mapping.TargetProj));
            mappings.add(mapping);
            return true;
        }
        if (is("Projects/DisplayMapping")) {
            DisplaySchemaMapRequest request = gson.fromJson(body, DisplaySchemaMapRequest.class);
            return mappingInfo(request.SourceProject, request.TargetProject);
        }
        if (is("Projects/DeleteMapping")) {
            DeleteSchemaMapRequest request = gson.fromJson(body, DeleteSchemaMapRequest.class);
            if (!mappings.removeIf(x -> x.SourceProj.equalsIgnoreCase(request.SourceProject) && x.TargetProj.equalsIgnoreCase(request.TargetProject)))
                throw new Failure(404, "No mapping from " + request.SourceProject + " to " + request.TargetProject);
            return "Mapping from " + request.SourceProject + " to " + request.TargetProject + " deleted";
        }
        if (is("Projects/(GetProjectData|GetPackages|GetActivities|GetBackups|GetFileExtensions)"))
            return projectData(m.group(1).toLowerCase(), object(body));
        if (is("Schemas/(MatchSchemas|ChangePassword)")) {
            if (m.group(1).equalsIgnoreCase("MatchSchemas"))
                return matchSchemas(gson.fromJson(body, String.class), null);
            ChangeSchemaPasswordRequest request = gson.fromJson(body, ChangeSchemaPasswordRequest.class);
            return matchSchemas(request.ConnectionString, request.NewPassword);
        }
        if (is("UsersAndGroups/(Roles|UserProjectRoles)"))
            return roles(m.group(1).equalsIgnoreCase("Roles"), gson.fromJson(body, String.class));

        // admin: projects
        if (is("Projects/DBTypes")) {
            List<KeyValuePair> types = new ArrayList<>();
            for (int i = 0; i < DB_TYPES.length; i++)
                types.add(keyValue(i + 1, DB_TYPES[i]));
            return types;
        }
        if (is("Cms"))
            return cmsProjects.keySet().stream().map(StandInServer::cms).collect(Collectors.toList());
        if (is("Cms/(\\d+)/Projects"))
            return cmsProjects.getOrDefault(g(1), List.of());
        if (is("DBProperties/(\\d+)"))
            return Optional.ofNullable(dbOptions.get(g(1))).orElseThrow(() -> new Failure(404, "Database type " + m.group(1) + " was not found"));
        if (is("Projects/Hook/([^/]+)/Action/([^/]+)/Properties"))
            return Optional.ofNullable(hookActions.get(m.group(1) + "/" + m.group(2)))
                    .orElseThrow(() -> new Failure(404, "Hook action " + m.group(1) + "/" + m.group(2) + " was not found"));
        if (is("Vault/Vaults"))
            return vaults;
        if (is("GitRepositories"))
            return gitServers;
        if (is("Projects/UnassignedManagedSchemas"))
            return managedSchemas.stream().filter(u -> projects.values().stream().flatMap(p -> environmentsOf(p).stream())
                    .flatMap(e -> e.schemas.stream()).noneMatch(s -> u.dbId.equals(s.dbId))).collect(Collectors.toList());
        if (is("projects/new/type/\\d+"))
            return newProject();
        if (is("Projects/GetMainScriptsSourcePath")) {
            MainScriptPath scripts = new MainScriptPath();
            scripts.Path = "/var/caldarix/scripts";
            scripts.IsChangeable = true;
            return scripts;
        }
        if (is("Projects/EnvTypes"))
            return ENV_TYPES;
        if (is("Projects/TemplateTypes/(\\d+)"))
            return List.of(template(1, "Static", g(1)), template(2, "Hybrid", g(1)));
        if (is("Projects/Draft/Update"))
            return draft(gson.fromJson(body, ProjectContent.class));
        if (is("Projects/Draft/Commit"))
            return commit(gson.fromJson(body, ProjectContent.class));
        if (is("projects/draft/\\d+"))
            return true; // drafts are not kept, so there is nothing to discard
        if (is("projects/edit/(\\d+)"))
            return edit(project(g(1)));
        if (is("Projects"))
            return projects.values().stream().map(this::export).collect(Collectors.toList());
        if (method.equals("DELETE") && is("Projects/(\\d+)")) {
            ProjectContent removed = projects.remove(g(1));
            if (removed != null) // its managed schemas stay on the server, unassigned
                environmentsOf(removed).stream().flatMap(e -> e.schemas.stream())
                        .filter(s -> s.isManaged && managedSchemas.stream().noneMatch(u -> u.dbId.equals(s.dbId))).forEach(managedSchemas::add);
            return removed != null;
        }
        if (is("Projects/(\\d+)/Environments"))
            return environments(project(g(1)));
        if (is("Projects/(\\d+)/Schemas"))
            return schemas(project(g(1)));
        if (is("SyncAllUsers/0")) {
            userSyncs++;
            syncEndsOn = System.currentTimeMillis() + jobMillis;
            return true;
        }
        if (is("IsSyncAllUsers/0"))
            return System.currentTimeMillis() < syncEndsOn;

        // admin: tags
        if (is("ObjectTypes"))
            return List.of(tagType(1, "Package"), tagType(2, "Script"));
        if (is("Tags/GetIDFromObject")) {
            ObjectIdRequest request = gson.fromJson(body, ObjectIdRequest.class);
            Target source = new Target(request.projectName, null, null, null);
            boolean held = source.error == null && packages.getOrDefault(source.projectName, Map.of()).containsKey(request.packageName)
                    && (request.scriptName == null || uploadedFiles.getOrDefault(source.projectName, Map.of()).containsKey(request.scriptName));
            return !held ? 0
                    : objectIds.computeIfAbsent(source.projectName + "/" + request.packageName + "/" + request.scriptName, k -> ++lastId);
        }
        if (is("Tags/TagType/PageNumber/(\\d+)/PageSize/(\\d+)"))
            return page(new ArrayList<>(tagTypes.values()), g(1), g(2));
        if (is("Tags/TagType/(\\d+)/PageNumber/(\\d+)/PageSize/(\\d+)")) {
            int id = g(1);
            return page(tags.stream().map(t -> t.assignedTag).filter(t -> t.tagTypeId == id).collect(Collectors.toList()), g(2), g(3));
        }
        if (method.equals("DELETE") && is("Tags/TagType/(\\d+)")) {
            int id = g(1);
            return tags.stream().noneMatch(t -> t.assignedTag.tagTypeId == id) && tagTypes.remove(id) != null;
        }
        if (is("Tags/TagType")) {
            TagType request = gson.fromJson(body, TagType.class);
            if (tagTypes.values().stream().anyMatch(t -> t.name.equalsIgnoreCase(request.name)))
                throw new Failure(409, "Tag type '" + request.name + "' already exists");
            if (method.equals("PUT")) {
                TagType held = tagTypes.get(request.id);
                if (held != null)
                    held.name = request.name;
                return held != null;
            }
            TagType created = tagType(++lastId, request.name);
            tagTypes.put(created.id, created);
            return created;
        }
        if (is("Tags/Project/\\d+/ObjectType/(\\d+)/Object/(\\d+)/TagType/(\\d+)/TagName/(.+)")) {
            int objectId = g(2), tagTypeId = g(3);
            String name = m.group(4);
            return tags.removeIf(t -> t.mappingObject.ObjectID == objectId && t.assignedTag.tagTypeId == tagTypeId && t.assignedTag.name.equalsIgnoreCase(name));
        }
        if (is("Tags/Project/\\d+/ObjectType/(\\d+)/Object/(\\d+)")) {
            int objectTypeId = g(1), objectId = g(2);
            List<ObjectTag> added = new ArrayList<>();
            if (method.equals("POST")) {
                for (Tag tag : gson.fromJson(body, Tag[].class)) {
                    if (tags.stream().anyMatch(t -> t.mappingObject.ObjectID == objectId && t.assignedTag.tagTypeId == tag.tagTypeId && t.assignedTag.name.equalsIgnoreCase(tag.name)))
                        continue;
                    if (!tagTypes.containsKey(tag.tagTypeId))
                        throw new Failure(404, "Tag type " + tag.tagTypeId + " was not found");
                    ObjectTag objectTag = new ObjectTag();
                    objectTag.mappingObject = new ObjectTypeMapping();
                    objectTag.mappingObject.ID = objectId;
                    objectTag.mappingObject.ObjectTypeID = objectTypeId;
                    objectTag.mappingObject.ObjectID = objectId;
                    objectTag.assignedTag = tag;
                    tag.objectMappingID = ++lastId;
                    tags.add(objectTag);
                    added.add(objectTag);
                }
                return added; // the tags this request assigned; one already there is not repeated
            }
            return tags.stream().filter(t -> t.mappingObject.ObjectID == objectId).collect(Collectors.toList());
        }
        throw new Failure(404, "The stand-in does not serve " + method + " /" + path);
    }

    // ---- sign-in

    private boolean signedIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer "))
            return false;
        Long expiry = accessTokens.get(authorization.substring("Bearer ".length()));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private String authority() {
        return "http://127.0.0.1:" + port() + "/oidc";
    }

    private AuthenticationMethodDetails authenticationMethod() {
        AuthenticationMethodDetails details = new AuthenticationMethodDetails();
        details.authenticationMethod = oidc ? "OIDC" : "CaldaRix";
        if (oidc) {
            details.authority = authority();
            details.clientId = CLIENT_ID;
            details.scope = "openid profile offline_access";
        }
        return details;
    }

    private String jwt(String subject, long expiry) throws JOSEException {
        SignedJWT token = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().issuer(authority()).subject(subject)
                .audience(CLIENT_ID).issueTime(new Date()).expirationTime(new Date(expiry)).jwtID(UUID.randomUUID().toString()).build());
        token.sign(new MACSigner(secret));
        return token.serialize();
    }

    private LoginToken issue(String subject) throws JOSEException {
        long expiry = System.currentTimeMillis() + tokenLifetimeSeconds * 1000L;
        LoginToken token = new LoginToken();
        token.access_token = jwt(subject, expiry);
        token.refresh_token = UUID.randomUUID().toString();
        accessTokens.put(token.access_token, expiry);
        refreshTokens.put(token.refresh_token, subject);
        return token;
    }

    private static OperationResults envelope(LoginToken token, String error) {
        OperationResults results = new OperationResults();
        results.IsSuccesfull = token != null;
        results.StatusCode = token != null ? 200 : 401;
        results.StatusMessage = token != null ? "" : error;
        results.Result = token;
        return results;
    }

    private Map<String, Object> discovery() {
        return row("issuer", authority(), "authorization_endpoint", authority() + "/authorize", "token_endpoint", authority() + "/token",
                "jwks_uri", authority() + "/jwks", "response_types_supported", List.of("code"), "subject_types_supported", List.of("public"),
                "id_token_signing_alg_values_supported", List.of("HS256"), "grant_types_supported", List.of("authorization_code", "refresh_token"),
                "code_challenge_methods_supported", List.of("S256"));
    }

    /** Signs the stand-in's user in at once and sends the browser back with a code and the state. */
    private Object authorize(Map<String, String> query, HttpExchange exchange) {
        // No sign-in page and no credentials: a code is issued for the server's user as soon as
        // the request names the client, a redirect_uri and a code_challenge, whereas an OpenID
        // Connect provider first authenticates the user. response_type, scope,
        // code_challenge_method and nonce are not read, so the ID token issued later carries no
        // nonce claim, which OpenID Connect requires when the request sent one.
        if (!CLIENT_ID.equals(query.get("client_id")) || query.get("redirect_uri") == null || query.get("code_challenge") == null)
            throw new Failure(400, "{\"error\":\"invalid_request\"}");
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[] {query.get("code_challenge"), query.get("redirect_uri")});
        exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + (query.get("redirect_uri").contains("?") ? "&" : "?")
                + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8) + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8));
        status = 302;
        return null;
    }

    private Map<String, Object> token(Map<String, String> form) throws Exception {
        String subject = null;
        if ("authorization_code".equals(form.get("grant_type"))) {
            // Removing the code makes it usable only once, even when the exchange fails, as OAuth
            // requires; but a code here never expires until used, whereas OAuth codes are meant to
            // be short-lived.
            String[] code = codes.remove(form.getOrDefault("code", ""));
            String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(form.getOrDefault("code_verifier", "").getBytes(StandardCharsets.US_ASCII)));
            if (code != null && code[0].equals(challenge) && code[1].equals(form.get("redirect_uri")))
                subject = user;
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            subject = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        }
        if (subject == null)
            throw new Failure(400, "{\"error\":\"invalid_grant\"}");
        LoginToken token = issue(subject);
        return row("access_token", token.access_token, "token_type", "Bearer", "expires_in", tokenLifetimeSeconds,
                "refresh_token", token.refresh_token, "id_token", jwt(subject, accessTokens.get(token.access_token)));
    }

    // ---- jobs

    /** What a request names: a project and maybe one of its environments, by name or id. */
    private class Target {
        final ProjectContent project;
        final EnvironmentContent env;
        final String projectName;
        final String envName;
        final String error;

        Target(String projectName, Integer projectId, String envName, Integer envId) {
            project = projects.values().stream().filter(p -> projectName != null ? p.projectName.equalsIgnoreCase(projectName)
                    : projectId != null && p.projectId == projectId).findFirst().orElse(null);
            env = project == null || (envName == null && envId == null) ? null : environmentsOf(project).stream()
                    .filter(e -> envName != null ? e.name.equalsIgnoreCase(envName) : e.id == envId).findFirst().orElse(null);
            this.projectName = project != null ? project.projectName : projectName != null ? projectName : projectId != null ? "#" + projectId : "(none)";
            this.envName = env != null ? env.name : envName != null ? envName : envId != null ? "#" + envId : null;
            error = project == null ? "Project '" + this.projectName + "' was not found"
                    : env == null && this.envName != null ? "Environment '" + this.envName + "' was not found in project '" + this.projectName + "'" : null;
        }

        String key() {
            return projectName + "/" + envName;
        }
    }

    private Target source(JsonObject request) {
        return new Target(text(request, "ProjectName", "sourceProjectName", "FlowName", "SourceProj"), number(request, "ProjectId", "sourceProjectId", "FlowID"),
                text(request, "EnvName", "sourceEnvName", "LogicalSetName"), number(request, "EnvId", "sourceEnvId", "LogicalSetID"));
    }

    /** The target a build or transfer names, in the source project when it names only an environment; null when it names none. */
    private Target target(JsonObject request, Target source) {
        String projectName = text(request, "targetProjectName", "TargetProj"), envName = text(request, "targetEnvName");
        Integer projectId = number(request, "targetProjectId"), envId = number(request, "targetEnvId");
        if (projectName == null && projectId == null)
            return envName == null && envId == null ? null : new Target(source.projectName, null, envName, envId);
        return new Target(projectName, projectId, envName, envId);
    }

    private static Target found(Target target) {
        if (target.error != null)
            throw new Failure(404, target.error);
        return target;
    }

    private Job job(String title, Target source, Target target, String error, boolean warn, Runnable effect) {
        Job job = new Job();
        job.JobQId = ++lastJobId;
        job.Title = title;
        job.ProjectName = source.projectName;
        job.EnvironmentNames = Stream.of(source.envName, target == null ? null : target.envName).filter(Objects::nonNull).collect(Collectors.joining(", "));
        job.CreatedBy = user;
        job.CreatedOn = job.StartedOn = System.currentTimeMillis();
        job.Status = JobStatus.RUNNING;
        job.PercentageComplete = 0;
        job.JobStatusMessage = "Running";
        job.ProcessingData = new ArrayList<>();
        job.ReportLinks = new ArrayList<>();
        error = source.error != null ? source.error : target != null && target.error != null ? target.error : error;
        job.due = job.CreatedOn + jobMillis;
        job.end = warn ? JobStatus.COMPLETE_WITH_WARNINGS : JobStatus.COMPLETE;
        job.endMessage = title + (warn ? " completed with warnings" : " completed");
        job.effect = effect;
        step(job, String.format("%s queued for project %s%s", title, job.ProjectName, job.EnvironmentNames.isEmpty() ? "" : ", " + job.EnvironmentNames));
        if (error != null)
            finish(job, JobStatus.FAILED, error);
        jobs.put(job.JobQId, job);
        return job;
    }

    private void step(Job job, String message) {
        JobTaskProccessData data = new JobTaskProccessData();
        data.Id = ++lastDataId;
        data.JobQId = job.JobQId;
        data.TaskOrder = job.ProcessingData.size() + 1;
        data.Occurrence = System.currentTimeMillis();
        data.Status = job.Status;
        data.Message = message;
        job.ProcessingData.add(data);
    }

    private void finish(Job job, JobStatus status, String message) {
        job.Status = status;
        job.JobStatusMessage = message;
        job.PercentageComplete = 100;
        job.EndedOn = System.currentTimeMillis();
        job.ExecutionDuration = job.EndedOn - job.StartedOn;
        step(job, message);
        ReportLink link = new ReportLink();
        link.Link = "http://127.0.0.1:" + port() + "/Jobs/" + job.JobQId;
        link.ReportType = "Job";
        link.Title = job.Title;
        link.JobId = job.JobQId;
        job.ReportLinks.add(link);
        if ((status == JobStatus.COMPLETE || status == JobStatus.COMPLETE_WITH_WARNINGS) && job.effect != null)
            job.effect.run();
    }

    /** Ends every running job whose time has come. */
    private void finishDue() {
        for (JobExecutionData data : jobs.values()) {
            Job job = (Job) data;
            if (job.Status == JobStatus.RUNNING && job.due <= System.currentTimeMillis())
                finish(job, job.end, job.endMessage);
        }
    }

    /** The reply holds only the processing data newer than fromId. */
    private JobExecutionData poll(int id, int fromId) {
        Job job = (Job) jobs.get(id);
        if (job == null)
            throw new Failure(404, "Job " + id + " was not found");
        JobExecutionData reply = gson.fromJson(gson.toJson(job), JobExecutionData.class);
        reply.ProcessingData.removeIf(d -> d.Id <= fromId);
        return reply;
    }

    private static boolean warns(JsonElement request) {
        if (request.isJsonPrimitive())
            return request.getAsString().toLowerCase().contains("warn");
        Iterable<JsonElement> values = request.isJsonArray() ? request.getAsJsonArray()
                : request.isJsonObject() ? request.getAsJsonObject().asMap().values() : List.of();
        for (JsonElement value : values) {
            if (warns(value))
                return true;
        }
        return false;
    }

    // ---- other agent calls

    private static SourceControlOperationResult result(ErrorCodes code, String message) {
        SourceControlOperationResult result = new SourceControlOperationResult();
        result.ErrorCode = code;
        result.Message = message;
        return result;
    }

    private SourceControlOperationResult applyLabel(JsonObject request) {
        Target source = source(request);
        String name = text(request, "NewLabelName");
        if (source.error != null || name == null)
            return result(ErrorCodes.INVALID_INPUT_VALUE, source.error != null ? source.error : "No label name given");
        List<SourceControlLabel> held = labels.computeIfAbsent(source.key(), k -> new ArrayList<>());
        boolean override = "true".equals(text(request, "OveridIfExists"));
        if (!override && held.stream().anyMatch(l -> l.Name.equalsIgnoreCase(name)))
            return result(ErrorCodes.INVALID_INPUT_VALUE, "Label '" + name + "' already exists in " + source.key());
        held.removeIf(l -> l.Name.equalsIgnoreCase(name));
        SourceControlLabel label = new SourceControlLabel();
        label.ID = ++lastId;
        label.Name = name;
        label.Description = text(request, "NewLabelDescription");
        label.CreationDate = System.currentTimeMillis();
        held.add(label);
        return result(ErrorCodes.SUCCESS, "Label '" + name + "' applied to " + source.key());
    }

    /** Why a label the request names, by name or id, can't be used: the environment does not hold it; null when it names none. */
    private String labelError(Target source, String name, Integer id) {
        if (name == null && id == null || labels.getOrDefault(source.key(), List.of()).stream()
                .anyMatch(l -> name != null ? l.Name.equalsIgnoreCase(name) : id.equals(l.ID)))
            return null;
        return String.format("Label '%s' was not found in %s", name != null ? name : id, source.key());
    }

    private List<ViewEnvPackagesResult> environmentPackages(JsonObject request) {
        Target source = found(source(request));
        long from = text(request, "FromDate") != null ? request.get("FromDate").getAsLong() : 0;
        long to = text(request, "ToDate") != null ? request.get("ToDate").getAsLong() : 0;
        List<ViewEnvPackagesResult> results = new ArrayList<>();
        deployments.getOrDefault(source.key(), Map.of()).forEach((name, deployed) -> {
            if ((from == 0 || deployed >= from) && (to == 0 || deployed <= to)) {
                ViewEnvPackagesResult result = new ViewEnvPackagesResult();
                result.VersionName = name;
                result.VersionType = "Package";
                result.RSDeployed = packages.getOrDefault(source.projectName, Map.of()).getOrDefault(name, deployed);
                result.EnvDeployed = deployed;
                results.add(result);
            }
        });
        return results;
    }

    private ProjectMappingInfo mappingInfo(String sourceProject, String targetProject) {
        ProjectMappingInfo info = new ProjectMappingInfo();
        info.Mappinginfo = new ArrayList<>();
        for (ProjectsSharingRequest mapping : mappings) {
            if (!mapping.SourceProj.equalsIgnoreCase(sourceProject) || (targetProject != null && !mapping.TargetProj.equalsIgnoreCase(targetProject)))
                continue;
            ProjectMappingInfo.MappingDetails details = info.new MappingDetails();
            details.SourceProject = mapping.SourceProj;
            details.TargetProject = mapping.TargetProj;
            details.TransferOpenedPackage = yes(mapping.TransferOpenedPkg);
            details.KeepState = yes(mapping.KeepState);
            details.SchemaMappings = new ArrayList<>();
            for (String pair : mapping.SchemaMapping == null ? new String[0] : mapping.SchemaMapping.split(",")) {
                String[] names = pair.split("=", 2);
                ProjectMappingInfo.SchemaMappingDetails schemas = info.new SchemaMappingDetails();
                schemas.SourceSchema = names[0].trim();
                schemas.TargetSchema = names.length > 1 ? names[1].trim() : "";
                details.SchemaMappings.add(schemas);
            }
            info.Mappinginfo.add(details);
        }
        return info;
    }

    /** The JSON text (itself sent as a JSON string) of a project's data, packages, activities or backups, or its file extensions. */
    private Object projectData(String call, JsonObject request) {
        ProjectContent project = found(new Target(text(request, "ProjectName"), number(request, "ProjectId"), null, null)).project;
        Integer limit = number(request, "LimitResultNumber");
        List<Object> rows = new ArrayList<>();
        switch (call) {
            case "getprojectdata":
                return gson.toJson(row("ProjectId", project.projectId, "ProjectName", project.projectName, "Description", project.projectDesc,
                        "DatabaseType", DB_TYPES[project.dbTypeId - 1], "Environments", environments(project),
                        "Packages", packages.getOrDefault(project.projectName, Map.of()).keySet()));
            case "getpackages":
                packages.getOrDefault(project.projectName, Map.of()).forEach((name, created) -> rows.add(row("PackageName", name, "CreatedOn", created)));
                break;
            case "getactivities":
                for (JobExecutionData job : jobs.values()) {
                    if (job.ProjectName.equals(project.projectName))
                        rows.add(row("JobId", job.JobQId, "Title", job.Title, "Environments", job.EnvironmentNames, "Status", job.Status.value(), "StartedOn", job.StartedOn));
                }
                break;
            case "getbackups":
                rows.addAll(backups.stream().filter(b -> b.ProjectName.equals(project.projectName)).collect(Collectors.toList()));
                break;
            default:
                String extensions = project.options == null || project.options.FileExtensions == null ? "" : project.options.FileExtensions;
                List<String> list = Arrays.stream(extensions.split("[,; ]+")).map(e -> e.replaceAll("^[*.]+", "")).filter(e -> !e.isEmpty()).collect(Collectors.toList());
                return list.isEmpty() ? List.of("sql") : list;
        }
        // the latest rows when limited
        return gson.toJson(limit == null ? rows : rows.subList(Math.max(0, rows.size() - limit), rows.size()));
    }

    /** Schemas whose connection properties hold every key=value pair of the ;-separated connection string; a new password is set on them. */
    private List<MatchSchemaResult> matchSchemas(String connection, String newPassword) {
        Map<String, String> wanted = new HashMap<>();
        for (String pair : connection == null ? new String[0] : connection.split(";")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                wanted.put(keyValue[0].trim().toLowerCase(), keyValue[1].trim());
        }
        List<MatchSchemaResult> results = new ArrayList<>();
        for (ProjectContent project : projects.values()) {
            for (EnvironmentContent env : environmentsOf(project)) {
                for (SchemaContent schema : env.schemas) {
                    Map<String, String> properties = new HashMap<>();
                    schema.connectionProperties.Properties.forEach((k, v) -> properties.put(k.toLowerCase(), v));
                    if (wanted.isEmpty() || !wanted.entrySet().stream().allMatch(w -> w.getValue().equalsIgnoreCase(properties.get(w.getKey()))))
                        continue;
                    if (newPassword != null) {
                        String key = schema.connectionProperties.Properties.keySet().stream().filter(k -> k.equalsIgnoreCase("Password")).findFirst().orElse("Password");
                        schema.connectionProperties.Properties.put(key, newPassword);
                    }
                    MatchSchemaResult result = new MatchSchemaResult();
                    result.ProjectName = project.projectName;
                    result.EnvironmentName = env.name;
                    result.SchemaName = schema.name;
                    results.add(result);
                }
            }
        }
        return results;
    }

    /** Base64 of CSV text, the rows holding the filter (all rows without one). */
    private String roles(boolean roles, String filter) {
        List<String> rows = new ArrayList<>();
        if (roles)
            rows.add(user + ",Administrator");
        else
            projects.values().forEach(p -> rows.add(user + "," + p.projectName + ",Administrator"));
        String csv = (roles ? "User,Role" : "User,Project,Role") + "\n" + rows.stream()
                .filter(r -> filter == null || r.toLowerCase().contains(filter.toLowerCase())).map(r -> r + "\n").collect(Collectors.joining());
        return Base64.getEncoder().encodeToString(csv.getBytes(StandardCharsets.UTF_8));
    }

    // ---- admin: projects

    private ProjectContent project(int id) {
        ProjectContent project = projects.get(id);
        if (project == null)
            throw new Failure(404, "Project " + id + " was not found");
        return project;
    }

    private static List<EnvironmentContent> environmentsOf(ProjectContent project) {
        return project.environmentTypes.stream().flatMap(t -> t.environments.stream()).collect(Collectors.toList());
    }

    private ProjectContent newProject() {
        ProjectContent project = new ProjectContent();
        project.isNew = true;
        project.isEnabled = true;
        project.options = new OptionsContent("", "");
        project.hooks = new ArrayList<>();
        // the default backup policy of a new project: backups by policy, restore on failure
        project.autoBackupRestoreSettings = gson.fromJson("{'backupRestoreSettings': {'backupStorageSettings': {'backupStorageType': 'FileServer', 'storagePath': ''},"
                + " 'backupBehavior': 2, 'restoreBehavior': 1}, 'envBackupRestoreSettings': []}", AutoBackupSettings.class);
        return project;
    }

    /** A draft always holds a release source environment, as the server's drafts do. */
    private ProjectContent draft(ProjectContent draft) {
        for (EnvTypeContent type : draft.environmentTypes) {
            if (type.envTypeId == 4 && type.environments.isEmpty()) {
                EnvironmentContent env = new EnvironmentContent();
                env.name = env.envType = type.envTypeName;
                env.envTypeId = type.envTypeId;
                env.IsRMSource = env.IsManaged = true;
                env.schemas = new ArrayList<>();
                type.environments.add(env);
            }
        }
        draft.isDraft = true;
        return draft;
    }

    /** Stores the project, giving new environments and schemas ids and turning temporary ids in schema maps into those ids. */
    private CreationResult commit(ProjectContent project) {
        CreationResult result = new CreationResult();
        if (projects.values().stream().anyMatch(p -> p.projectId != project.projectId && p.projectName.equalsIgnoreCase(project.projectName))) {
            ValidationErrors error = new ValidationErrors();
            error.ErrorMsg = "A project named '" + project.projectName + "' already exists";
            result.validationErrors = List.of(error);
            return result;
        }
        boolean isNew = !projects.containsKey(project.projectId);
        if (isNew)
            project.projectId = ++lastId;
        Map<String, Integer> ids = new HashMap<>();
        for (EnvironmentContent env : environmentsOf(project)) {
            if (env.id == 0)
                env.id = ++lastId;
            ids.put(env.tempEnvId, env.id);
            for (SchemaContent schema : env.schemas) {
                if (schema.schemaId == 0)
                    schema.schemaId = ++lastId;
                ids.put(schema.tempSchemaId, schema.schemaId);
                schema.id = schema.schemaId;
                schema.envId = env.id;
                if (schema.isManaged && schema.dbId == null)
                    schema.dbId = schema.schemaId;
            }
        }
        for (EnvironmentTypeGitRepository config : project.repositoryConfigurations == null ? List.<EnvironmentTypeGitRepository>of() : project.repositoryConfigurations) {
            for (EnvironmentGitRepository repo : config.EnvGitRepositories) {
                if (repo.TempRSSchemaId != null)
                    repo.RSSchemaId = ids.getOrDefault(repo.TempRSSchemaId, 0);
                repo.TempRSSchemaId = null;
            }
        }
        for (EnvironmentContent env : environmentsOf(project)) {
            env.tempEnvId = null;
            env.parentId = null;
            for (SchemaContent schema : env.schemas) {
                schema.tempSchemaId = schema.tempEnvId = null;
                schema.parentId = null;
                if (schema.schemaMap != null) {
                    if (schema.schemaMap.tempEnvId != null)
                        schema.schemaMap.envId = ids.getOrDefault(schema.schemaMap.tempEnvId, 0);
                    if (schema.schemaMap.tempSchemaId != null)
                        schema.schemaMap.schemaId = ids.getOrDefault(schema.schemaMap.tempSchemaId, 0);
                    schema.schemaMap.tempEnvId = schema.schemaMap.tempSchemaId = null;
                }
            }
        }
        project.isDraft = project.isNew = false;
        projects.put(project.projectId, project);
        result.jobId = job(isNew ? "Create project" : "Update project", new Target(project.projectName, null, null, null), null, null, false, null).JobQId;
        return result;
    }

    /** The draft links each environment and schema to the one it copies through parentId, which the client matches with the file's ids. */
    private ProjectContent edit(ProjectContent project) {
        ProjectContent draft = gson.fromJson(gson.toJson(project), ProjectContent.class);
        draft.isDraft = true;
        for (EnvironmentContent env : environmentsOf(draft)) {
            env.parentId = env.id;
            for (SchemaContent schema : env.schemas)
                schema.parentId = schema.schemaId;
        }
        return draft;
    }

    private ProjectExport export(ProjectContent project) {
        ProjectExport export = gson.fromJson(gson.toJson(project), ProjectExport.class);
        export.description = project.projectDesc;
        export.createdBy = user;
        return export;
    }

    private static List<EnvironmentExport> environments(ProjectContent project) {
        List<EnvironmentExport> exports = new ArrayList<>();
        for (EnvironmentContent env : environmentsOf(project)) {
            EnvironmentExport export = new EnvironmentExport();
            export.id = env.id;
            export.name = env.name;
            export.isManaged = env.IsManaged;
            export.environmentTypeId = env.envTypeId;
            export.gitRepositoryBranch = env.GitRepositoryBranch;
            exports.add(export);
        }
        return exports;
    }

    private static List<SchemaExportWithSchemaMap> schemas(ProjectContent project) {
        List<SchemaExportWithSchemaMap> exports = new ArrayList<>();
        for (EnvironmentContent env : environmentsOf(project)) {
            for (SchemaContent schema : env.schemas) {
                SchemaExportWithSchemaMap export = new SchemaExportWithSchemaMap();
                export.id = schema.schemaId;
                export.name = schema.name;
                export.isSuperUser = schema.isSuperUser;
                export.envId = env.id;
                export.dbId = schema.dbId == null ? 0 : schema.dbId;
                export.isManaged = schema.isManaged;
                export.schemaMap = schema.schemaMap == null ? null : new SchemaMap(schema.schemaMap.envId, schema.schemaMap.schemaId);
                export.connectionProperties = schema.connectionProperties;
                exports.add(export);
            }
        }
        return exports;
    }

    // ---- small builders and readers

    private static EnvironmentType envType(int id, String name, int order, boolean isRMSource) {
        EnvironmentType type = new EnvironmentType();
        type.id = id;
        type.name = name;
        type.order = order;
        type.isRMSource = isRMSource;
        return type;
    }

    private static KeyValuePair keyValue(int key, String value) {
        KeyValuePair pair = new KeyValuePair();
        pair.key = key;
        pair.value = value;
        return pair;
    }

    private static TemplateType template(int id, String name, int dbType) {
        TemplateType template = new TemplateType();
        template.id = id;
        template.name = name;
        template.description = name + " data flow";
        template.isActive = true;
        template.dbTypes = new int[] {dbType};
        return template;
    }

    private static AdditionalOptions option(String name, Object value) {
        AdditionalOptions option = new AdditionalOptions();
        option.name = option.displayName = name;
        option.value = value;
        option.type = value instanceof Boolean ? "bool" : "string";
        return option;
    }

    private static AdditionalOptionsGroup options(String name, AdditionalOptions... options) {
        AdditionalOptionsGroup group = new AdditionalOptionsGroup();
        group.groupName = name;
        group.optionsList = List.of(options);
        return group;
    }

    private static TagType tagType(int id, String name) {
        TagType type = new TagType();
        type.id = id;
        type.name = name;
        return type;
    }

    private static ConnectedCMSProjectInput cms(int id) {
        ConnectedCMSProjectInput cms = new ConnectedCMSProjectInput();
        cms.id = id;
        cms.name = "Git " + id;
        cms.type = 1;
        return cms;
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    private static <T> List<T> page(List<T> all, int pageNumber, int pageSize) {
        return all.stream().skip((long) (pageNumber - 1) * pageSize).limit(pageSize).collect(Collectors.toList());
    }

    private static boolean yes(String value) {
        return value != null && value.matches("(?i)y|yes|true");
    }

    private static JsonObject object(String body) {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** The first of the keys holding a non-empty string. */
    private static String text(JsonObject request, String... keys) {
        for (String key : keys) {
            JsonElement value = request.get(key);
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty())
                return value.getAsString();
        }
        return null;
    }

    /** The first of the keys holding an id above 0. */
    private static Integer number(JsonObject request, String... keys) {
        for (String key : keys) {
            Integer value = number(text(request, key));
            if (value != null)
                return value;
        }
        return null;
    }

    private static Integer number(String value) {
        return value != null && value.matches("\\d+") && Integer.parseInt(value) > 0 ? Integer.valueOf(value) : null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}
